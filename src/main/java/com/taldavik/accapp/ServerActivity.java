/*
 * Runs a TCP server inside the activity that accepts connections from client devices, reads framed
 * text messages, and dispatches each one by operation name to a handler that reads or writes the
 * Pos, PosItems and related tables through Global.con and replies on the same socket. openServer
 * starts a background thread that binds Setting.portServer, and runCheckClient then accepts
 * connections into a fixed 50-slot client array and starts one reader thread per connection. Each
 * reader thread buffers incoming lines until an end marker appears, cuts out the text between the
 * markers and calls receiveData. receiveData splits off the operation name, refuses changing
 * operations from clients that are not logged in, and calls the matching handler. Handlers answer
 * through sendSocket, which wraps the payload in the same markers. The client array, indexClient
 * and isRunServer are shared by the accept thread, the reader threads and UI-thread callbacks.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Extends ArbDbMainActivity and overrides its logout, showMes, clickSocket and onDestroy hooks;
 * changeServer, clickSocket and onDestroy act only when TypeApp.modeApp is Account.
 */
public class ServerActivity extends ArbDbMainActivity {

    /**
     * Condition of the accept loop in runCheckClient; it is set true after the listening socket
     * binds, and false at the start of every open attempt and by closeServer.
     */
    private boolean isRunServer = false;
    /**
     * Guard for openServer: while false, further openServer calls do nothing. Only closeServer
     * sets it back to true, so a failed bind leaves it false and blocks retries until closeServer
     * runs.
     */
    private boolean isOpenServerStartSetting = true;
    /**
     * Listening socket, replaced on each open; closing it from closeServer or onDestroy makes the
     * blocked accept call throw, which ends runCheckClient.
     */
    private ServerSocket serverSocket;
    /**
     * Highest slot index handed out since the last open, or -1 when none; the scans in
     * runCheckClient and checkSocket cover slots 0 through indexClient.
     */
    private int indexClient;
    /**
     * Connection slot table, a null entry meaning a free slot; the field stays null until the
     * server thread allocates 50 slots.
     */
    private TClient[] client;

    /**
     * Stops the server: re-arms openServer, stops the accept loop and hides the server icon. It
     * touches a view, so Android requires it to run on the UI thread.
     */
    public void closeServer() {
        try {
            isOpenServerStartSetting = true;
            isRunServer = false;
            findViewById(R.id.imageServer).setVisibility(View.INVISIBLE);
            if (serverSocket != null) {
                // Only the listening socket is closed; connected client sockets and their reader
                // threads keep running until their peers disconnect.
                if (!serverSocket.isClosed())
                    serverSocket.close();
            }
        } catch (Exception e) {
            Global.addError("035", e);
        }
    }

    private void addMes(String mes) {
    }

    /**
     * Starts the server thread the first time it is called after construction or after
     * closeServer; later calls return at once because of the guard.
     */
    public void openServer() {
        // The guard is cleared before the thread starts, so a second call made while the thread is
        // still binding cannot start another thread.
        if (isOpenServerStartSetting) {
            isOpenServerStartSetting = false;
            findViewById(R.id.imageServer).setVisibility(View.VISIBLE);
            // Binding and accept block, so they run on this worker thread rather than the UI
            // thread.
            Thread threadServer = new Thread() {
                @Override
                public void run() {
                    try {
                        // If a previous listening socket exists, the thread waits five seconds,
                        // closes it if still open, and waits five more before binding, so a
                        // restart takes about ten seconds before the port opens again.
                        isRunServer = false;
                        if (serverSocket != null) {
                            sleep(5000);
                            if (!serverSocket.isClosed()) {
                                serverSocket.close();
                                serverSocket = null;
                            }
                            sleep(5000);
                        }
                        Global.addMes("Open Server");
                        // Throws if the port cannot be bound; the catch below only logs, leaving
                        // isRunServer false and the guard false.
                        serverSocket = new ServerSocket(Setting.portServer);
                        isRunServer = true;
                        // A new open starts with an empty table: indexClient is reset to -1 and a
                        // fresh 50-slot array replaces any earlier one.
                        indexClient = -1;
                        client = new TClient[50];
                        for (int i = 0; i < client.length; i++)
                            client[i] = null;
                        sleep(100);
                        // Runs the accept loop on this same thread for the lifetime of the
                        // listening socket.
                        runCheckClient();
                    } catch (Exception e) {
                        Global.addError("042", e);
                    }
                }
            };
            threadServer.start();
        }
    }

    /**
     * Accept loop: for each incoming connection it finds a slot, stores a new TClient there and
     * starts that slot's reader thread, then waits for the next connection.
     */
    private void runCheckClient() {
        int index;
        Socket socket;

        try {
            while (isRunServer) {
                // Blocks until a client connects, or throws when serverSocket is closed.
                socket = serverSocket.accept();
                // The scan keeps overwriting index, so the highest free slot at or below
                // indexClient wins; e.g. with indexClient 3 and slots 1 and 2 null, the new client
                // gets slot 2.
                index = -1;
                for (int i = 0; i <= indexClient; i++)
                    if (client[i] == null)
                        index = i;
                // No free slot inside the used range, so the range grows by one; e.g. indexClient
                // 3 with slots 0 to 3 taken gives slot 4.
                if (index == -1) {
                    // When all 50 slots are in use, the new connection is closed at once and the
                    // loop goes back to accept.
                    if (indexClient + 1 >= client.length) {
                        socket.close();
                        continue;
                    }
                    indexClient++;
                    index = indexClient;
                }
                // The slot is filled before its reader thread starts, so receiveSocket can capture
                // this TClient as the slot's owner.
                client[index] = new TClient(socket);
                receiveSocket(index);
            }
        } catch (Exception e) {
            // Any exception, including the one raised when the listening socket is closed, ends
            // the loop; the message log is the only trace.
            Global.addMes("Error Close Client: " + e.getMessage());
        }

    }

    /**
     * Starts a reader thread for one slot that turns the socket's line stream into framed payloads
     * and hands each payload to receiveData.
     */
    private void receiveSocket(final int index) {
        final int i = index;
        // The TClient in the slot when the thread starts; the thread later closes the slot only if
        // it still holds this same object, so a slot freed and reused by a newer connection is not
        // closed by the old thread.
        final TClient owner = client[index];

        Thread thread = new Thread() {
            public void run() {
                // Buffer of text received but not yet consumed; it grows line by line until an end
                // marker is seen.
                String str = "";
                int start;
                int end;

                try {

                    sleep(1);
                    // Reads through client[i] at this moment; the stream belongs to the socket
                    // accepted for this slot.
                    BufferedReader br = new BufferedReader(new InputStreamReader(client[i].socket.getInputStream()));
                    String strLine;
                    // readLine removes line terminators, so a frame spread over several lines is
                    // joined without its newline characters; null means the peer closed the
                    // stream.
                    while ((strLine = br.readLine()) != null) {
                        str = str + strLine;
                        // Get Send String
                        if (str.indexOf("#^&$#@*!") > 0) {
                            start = str.indexOf("#$%^&@*!");
                            end = str.indexOf("#^&$#@*!");
                            // The payload is the text between the end of the start marker and the
                            // start of the end marker, e.g. a frame holding "test;x;" yields the
                            // payload "test;x;".
                            String data = str.substring(start + "#$%^&@*!".length(), end);

                            // Handlers run on this reader thread, so one slow handler holds back
                            // the next message from the same client.
                            receiveData(i, data);

                            // Keeps whatever followed the end marker as the start of the next
                            // frame.
                            str = str.substring(end + "#^&$#@*!".length(), str.length());

                        }
                    }

                    // The stream has ended: free the slot if this thread still owns it.
                    if (client[i] == owner)
                        closeSocket(i);

                } catch (Exception e) {
                    // A read error also frees the slot under the same ownership check.
                    Global.addError("124", e);
                    if (client[i] == owner)
                        closeSocket(i);
                }

            }
        };

        thread.start();

    }

    /**
     * Frees a slot: reports the logout, clears the slot, then closes the socket.
     */
    private void closeSocket(int index) {
        int i = index;

        try {
            // Runs before the slot is cleared because logoutHost reads the client's login state
            // and name.
            logoutHost(index);

            addMes("IP: " + client[i].socket.getInetAddress() + " - Port: " + client[i].socket.getPort());
            addMes("Close");

            Socket socket = client[i].socket;
            // Clearing the slot before closing lets runCheckClient reuse it and makes the old
            // reader thread's ownership check fail, so that thread does not close the slot a
            // second time.
            client[i] = null;
            // Closing the socket makes the reader thread's readLine return or throw, ending that
            // thread.
            socket.close();

        } catch (Exception e) {
            Global.addError("126", e);
        }
    }

    /**
     * Linear scan of slots 0 through indexClient; returns the first slot whose guid equals the
     * argument, or -1 when none matches.
     */
    private int checkSocket(String guid) {
        int result = -1;
        try {
            // Slots whose clients have not logged in still hold the empty guid set by the TClient
            // constructor.
            for (int i = 0; i <= indexClient; i++) {
                if (client[i] != null) {
                    if (client[i].guid.equals(guid)) {
                        result = i;
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("126", e);
        }
        return result;
    }

    /**
     * Delegates to the base class without adding server work.
     */
    @Override
    public void logout() {
        super.logout();
    }


    // ***** Socket Receive Function *****************************************************************

    private void receiveData(int index, String data) {
        // A payload has the form "operation;rest"; e.g. "sync;all;" gives the operation "sync" and
        // the data "all;".
        int i = index;
        String stringIn = data;
        String fieldString = "";
        String dataString = "";
        int start;

        try {
            if (client[i] == null) {
                addMes("receiveData: null");
            } else {
                // Operation name comes before the first ';'
                start = stringIn.indexOf(";");
                // A payload with no ';' makes indexOf return -1 and substring throw; the catch
                // below only logs it and no reply is sent.
                fieldString = stringIn.substring(0, start).trim();
                dataString = stringIn.substring(start + 1, stringIn.length());

                addMes("operation: " + fieldString);
                // Operations starting with send_, delete_ or print_, and open_cash_drawer, change
                // data or drive the printer; every other operation runs for any connected client.
                boolean isChange = fieldString.startsWith("send_") || fieldString.startsWith("delete_")
                        || fieldString.startsWith("print_") || fieldString.equals("open_cash_drawer");
                // A changing operation from a client that has not logged in is dropped without a
                // reply.
                if (isChange && !client[i].login) {
                    addMes("not logged in: " + fieldString);
                    return;
                }
                // The dispatch uses independent ifs, so every name is compared; lastReceive stores
                // a localized label of the latest request for this client.
                if (fieldString.equals("test")) {
                    sendTestServer(i);
                }
                // login checks against the Hosts table and loginuser against Users; both record
                // the login time and reply in the same "login" form.
                if (fieldString.equals("login")) {
                    client[i].dateLogin = Global.getTimeNow();
                    client[i].lastReceive = getLang(R.string.login);
                    loginHostServer(i, dataString);
                }
                if (fieldString.equals("loginuser")) {
                    client[i].dateLogin = Global.getTimeNow();
                    client[i].lastReceive = getLang(R.string.login);
                    loginUserServer(i, dataString);
                }
                // sync sends a chosen set of tables with selected columns; syncall sends a longer
                // list of whole tables.
                if (fieldString.equals("sync")) {
                    client[i].lastReceive = getLang(R.string.sync);
                    exportSyncServer(i, dataString);
                }
                if (fieldString.equals("syncall")) {
                    client[i].lastReceive = getLang(R.string.sync);
                    exportSyncAllServer(i, dataString);
                }
                // send_order adds items to the open bill of a table, while send_pos replaces a
                // whole bill with the one sent by the client.
                if (fieldString.equals("send_order")) {
                    client[i].lastReceive = getLang(R.string.send_order);
                    receiveOrderServer(i, dataString);
                }
                if (fieldString.equals("send_pos")) {
                    client[i].lastReceive = getLang(R.string.send_order);
                    receivePosServer(i, dataString);
                }
                // get_order returns the open bill of a table; get_pos returns one bill by its GUID
                // with all its items.
                if (fieldString.equals("get_order")) {
                    client[i].lastReceive = getLang(R.string.get_order);
                    sendOrderServer(i, dataString);
                }
                if (fieldString.equals("get_pos")) {
                    client[i].lastReceive = getLang(R.string.get_bills);
                    sendPosServer(i, dataString);
                }
                // Both list requests share one handler; the flag selects the extra filter to bills
                // below the close state and the reply name.
                if (fieldString.equals("get_all_show_pos")) {
                    client[i].lastReceive = getLang(R.string.get_bills);
                    sendAllPosServer(i, dataString, false);
                }
                if (fieldString.equals("get_all_table_pos")) {
                    client[i].lastReceive = getLang(R.string.get_bills);
                    sendAllPosServer(i, dataString, true);
                }
                // delete_pos only changes the bill's state, while delete_final_pos removes the
                // bill row and its items.
                if (fieldString.equals("delete_pos")) {
                    client[i].lastReceive = getLang(R.string.delete_final);
                    deletePosServer(i, dataString, false);
                }
                if (fieldString.equals("delete_final_pos")) {
                    client[i].lastReceive = getLang(R.string.delete_final);
                    deletePosServer(i, dataString, true);
                }
                if (fieldString.equals("print_order")) {
                }
                // The flag passed on to printPOS is the only difference between print_bill and
                // print_bill_close.
                if (fieldString.equals("print_bill")) {
                    client[i].lastReceive = getLang(R.string.print_bill);
                    printBillServer(i, dataString, false);
                }
                if (fieldString.equals("print_bill_close")) {
                    client[i].lastReceive = getLang(R.string.print_bill);
                    printBillServer(i, dataString, true);
                }
                if (fieldString.equals("print_order")) {
                    client[i].lastReceive = getLang(R.string.print_orders);
                    printOrdersServer(i, dataString);
                }
                // open_cash_drawer sends no reply.
                if (fieldString.equals("open_cash_drawer")) {
                    client[i].lastReceive = getLang(R.string.open_cash_drawer);
                    printOpenCashDrawer(i);
                }

            }
        } catch (Exception e) {
            // The handler index is logged with the error so the failing client slot can be found.
            addMes("index: " + Integer.toString(index));
            Global.addError("355", e);
        }

    }

    /**
     * Resolves a string resource through Global.getLang and shows it through the String overload.
     */
    @Override
    public void showMes(final int mes) {
        showMes(Global.getLang(mes));
    }

    /**
     * Handlers run on socket threads, and a toast must be shown from the UI thread, so the call is
     * posted with runOnUiThread.
     */
    @Override
    public void showMes(final String mes) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ServerActivity.this, mes, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Global.addError("311", e);
        }
    }

    /**
     * Answers a connection check with the frame "test;ok;".
     */
    private void sendTestServer(int index) {
        int i = index;

        try {
            sendSocket(i, "test", "ok");
        } catch (Exception e) {
            Global.addError("314", e);
        }
    }

    /**
     * Logs a client in as a host: parses name and password, looks up a matching Hosts row and
     * replies with the host GUID.
     */
    private void loginHostServer(int index, String data) {
        int i = index;
        int start;
        String hostName;
        String hostPassword;
        ArbDbCursor c = null;
        String sql;
        String dataString = data;
        String guid;
        int j;

        try {
            Global.addMes("loginHost");

            // Host Name
            start = dataString.indexOf(";");
            // The data reads "name;password;..."; e.g. "Ali;123;" gives hostName "Ali" and
            // hostPassword "123".
            hostName = dataString.substring(0, start).trim();
            dataString = dataString.substring(start + 1, dataString.length());
            // Host Password
            start = dataString.indexOf(";");
            // The password must be followed by a ';', otherwise substring throws and the catch
            // only logs it with no reply.
            hostPassword = dataString.substring(0, start).trim();

            Global.addMes(hostName);

            // The column chosen by Global.getFieldName() is returned under the alias Name, which
            // becomes the client's display name.
            sql = "select GUID, " + Global.getFieldName() + " as Name from Hosts ";
            // The name is compared in upper case against both Name and LatinName, so "ali" matches
            // a host stored as "Ali" in either column.
            sql = sql + " where (UPPER(Name) = '" + escapeSql(hostName.toUpperCase()) + "' or UPPER(LatinName) = '" + escapeSql(hostName.toUpperCase()) + "') ";
            // COALESCE makes a host with a NULL password match an empty password sent by the
            // client.
            sql = sql + " and COALESCE(Password, '') = '" + escapeSql(hostPassword) + "'";

            c = null;

            try {
                c = Global.con.rawQuery(sql);
                // Only the first matching row is used.
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    // Drop an older connection of the same host
                    guid = c.getGuid("GUID");
                    // If the same host is already logged in on another slot, that older connection
                    // is closed first, so a host GUID holds at most one slot after a successful
                    // login.
                    j = checkSocket(guid);
                    if (j != -1 && j != i)
                        closeSocket(j);

                    // Set Info In Server
                    client[i].guid = guid;
                    client[i].name = c.getStr("Name");
                    // Setting login lets this client run the changing operations that receiveData
                    // otherwise drops.
                    client[i].login = true;

                    showMes(getLang(R.string.login_waiter) + ": " + client[i].name);
                    addMes(getLang(R.string.login_waiter) + ": " + client[i].guid);
                    // Send To Host
                    client[i].lastSend = getLang(R.string.login);
                    // The reply frame is "login;<host GUID>;".
                    sendSocket(i, "login", client[i].guid);
                } else {
                    // Send To Host
                    client[i].lastSend = getLang(R.string.login);
                    // With no match the reply carries the fixed all-zero GUID, and the client's
                    // login flag and guid stay as they were.
                    sendSocket(i, "login", "00000000-0000-0000-0000-000000000000");
                }
            } finally {
                // The cursor is closed in finally so it is released even when reading or sending
                // throws.
                if (c != null)
                    c.close();
            }

        } catch (Exception e) {
            Global.addError("313", e);
        }
    }

    /**
     * Same flow as loginHostServer but against the Users table; the toast uses the generic login
     * label instead of the waiter label.
     */
    private void loginUserServer(int index, String data) {
        int i = index;
        int start;
        String userName;
        String userPassword;
        ArbDbCursor c = null;
        String sql;
        String dataString = data;
        String guid;
        int jj;

        try {
            Global.addMes("loginUser");

            // User Name
            start = dataString.indexOf(";");
            // Parsed like the host login: name before the first ';', password before the second.
            userName = dataString.substring(0, start).trim();
            dataString = dataString.substring(start + 1, dataString.length());
            // User Password
            start = dataString.indexOf(";");
            userPassword = dataString.substring(0, start).trim();

            Global.addMes(userName);

            sql = "select GUID, " + Global.getFieldName() + " as Name from Users ";
            sql = sql + " where (UPPER(Name) = '" + escapeSql(userName.toUpperCase()) + "' or UPPER(LatinName) = '" + escapeSql(userName.toUpperCase()) + "') ";
            // Unlike the host login, the password is compared without COALESCE, so a user with a
            // NULL password matches no password sent.
            sql = sql + " and Password = '" + escapeSql(userPassword) + "'";
            // One fixed user GUID is excluded from client login whatever the name and password.
            sql = sql + " and GUID <> '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2'";

            c = null;

            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                // Only the first matching row is used; a match closes any older slot holding the
                // same user GUID.
                if (!c.isAfterLast()) {
                    // Drop an older connection of the same user
                    guid = c.getGuid("GUID");
                    jj = checkSocket(guid);
                    if (jj != -1 && jj != i)
                        closeSocket(jj);

                    // Set Info In Server
                    client[i].guid = guid;
                    client[i].name = c.getStr("Name");
                    // From here on this slot passes the login check in receiveData.
                    client[i].login = true;

                    showMes(getLang(R.string.login) + ": " + client[i].name);
                    addMes(getLang(R.string.login) + ": " + client[i].guid);
                    // Send To Host
                    client[i].lastSend = getLang(R.string.login);
                    sendSocket(i, "login", client[i].guid);
                } else {
                    // Send To Host
                    client[i].lastSend = getLang(R.string.login);
                    sendSocket(i, "login", "00000000-0000-0000-0000-000000000000");
                }
            } finally {
                if (c != null)
                    c.close();
            }

        } catch (Exception e) {
            Global.addError("313", e);
        }
    }

    /**
     * Sends a chosen set of tables to one client when the first data field is "all"; any other
     * value sends nothing.
     */
    private void exportSyncServer(int i, String data) {
        String exportString;
        int start;
        Excel excel;
        String sendString = "";

        try {
            client[i].lastSend = getLang(R.string.sync);
            start = data.indexOf(";");
            exportString = data.substring(0, start).trim();
            // The first field is cut at the first ';', so the data "all;" selects the export and a
            // missing ';' throws into the catch.
            if (exportString.equals("all")) {

                // Send Pos Patterns Server Data
                sendString = "patterns_server;" + Setting.posPatternsServer + ";";
                // The first message carries Setting.posPatternsServer as
                // "patterns_server;<GUID>;".
                sendSocket(i, sendString);

                // Send Type POS Data
                excel = new Excel("", true);
                // PosPatterns is exported with all its columns; each table travels as its own
                // framed message "sync;<table>;<export>;".
                sendString = "sync;PosPatterns;" + excel.exportFile("PosPatterns") + ";";
                sendSocket(i, sendString);

                // Send Groups Data
                String[] tableFields = {"Number", "GUID", "Code", "Name", "LatinName", "Color", "IsView", "Ord"};
                // Only the listed columns are exported for Groups, and the same Excel instance is
                // reused for the following tables.
                sendString = "sync;Groups;" + excel.exportFile("Groups", tableFields) + ";";
                sendSocket(i, sendString);

                // Send Material Data
                String[] tableFieldsMaterial = {"Number", "GUID", "Code", "Name", "LatinName", "DefUnit", "Consumer", "Last", "Offer", "Wholesale", "WholesaleHalf", "Distributor",
                        "Export", "Mafraq", "Unit2Fact", "Unit3Fact", "Unit4Fact", "Unit5Fact", "Unity", "Unit2", "Unit3", "Unit4", "Unit5", "GroupGUID", "PartGUID", "Ord", "Color", "IsView"};
                // Materials carries its unit, price and grouping columns; the client receives no
                // other Materials columns from this path.
                sendString = "sync;Materials;" + excel.exportFile("Materials", tableFieldsMaterial) + ";";
                sendSocket(i, sendString);

                // Send Notes Data
                tableFields = new String[]{"Number", "GUID", "Code", "Name", "LatinName", "Price", "IsView", "Ord"};
                sendString = "sync;Notes;" + excel.exportFile("Notes", tableFields) + ";";
                sendSocket(i, sendString);

                // Send Tables Data
                tableFields = new String[]{"Number", "GUID", "Code", "Name", "LatinName", "HostGUID", "IsView", "Ord"};
                sendString = "sync;Tables;" + excel.exportFile("Tables", tableFields) + ";";
                sendSocket(i, sendString);

                // Send Customer Data
                tableFields = new String[]{"Number", "GUID", "Code", "Name", "LatinName", "IsView"};
                sendString = "sync;Customers;" + excel.exportFile("Customers", tableFields) + ";";
                // Customers is the last table of this set; no message marks the end of the sync.
                sendSocket(i, sendString);

            }

        } catch (Exception e) {
            Global.addError("315", e);
        }
    }

    /**
     * Sends each table of a fixed list with all its columns when the first data field is "all".
     */
    private void exportSyncAllServer(int i, String data) {
        String exportString;
        int start;
        Excel excel;
        String sendString = "";

        try {
            client[i].lastSend = getLang(R.string.sync);
            start = data.indexOf(";");
            exportString = data.substring(0, start).trim();
            // Any value other than "all" sends nothing and gives no reply.
            if (exportString.equals("all")) {

                // Send All Tables Data
                excel = new Excel("", true);
                // Fifteen tables are sent in this order, one framed message per table.
                String[] tables = new String[]{"Accounts", "Customers", "Tables", "Parts", "Groups", "Materials", "Stores", "Notes", "Taxes", "Hosts", "Printers", "Prices", "PosPatterns", "Users", "UserOptions"};
                for (int j = 0; j < tables.length; j++) {
                    // Each message reads "sync;<table>;<export>;", the same form exportSyncServer
                    // uses.
                    sendString = "sync;" + tables[j] + ";" + excel.exportFile(tables[j]) + ";";
                    sendSocket(i, sendString);
                }

            }

        } catch (Exception e) {
            Global.addError("315", e);
        }
    }

    /**
     * Only reports the logout; it changes no client state, as closeSocket discards the slot right
     * after.
     */
    private void logoutHost(int index) {
        int i = index;

        try {
            // End Login User
            if (client[i].login) {
                // Clients that never logged in are closed without a toast.
                showMes(getLang(R.string.logout_waiter) + ": " + client[i].name);
                addMes(getLang(R.string.logout_waiter) + ": " + client[i].guid);
            }
        } catch (Exception e) {
            Global.addError("317", e);
        }
    }

    /**
     * Builds "operation;data;" and frames it; e.g. ("send_order", "ok") sends "send_order;ok;".
     */
    private void sendSocket(int index, String operation, String data) {
        int i = index;
        String str;

        try {
            // The trailing ';' lets the receiver cut the last field the same way as the others.
            str = operation + ";" + data + ";";
            sendSocket(i, str);
        } catch (Exception e) {
            Global.addError("318", e);
        }
    }

    /**
     * Writes one framed message: start marker, payload, end marker and a newline, encoded as
     * UTF-8.
     */
    private void sendSocket(int index, String str) {
        int i = index;
        String str2 = str;

        try {
            // Frame the message with start and end markers
            str2 = "#$%^&@*!" + str2 + "#^&$#@*!";

            // The newline lets a line-based reader on the other side return the frame.
            str2 = str2 + "\n";
            // A new stream wrapper is made per call over the socket's own output stream; errors,
            // including a null slot, are caught and logged.
            DataOutputStream OutServer = new DataOutputStream(
                    client[i].socket.getOutputStream());

            // Encoding to UTF-8 keeps non-ASCII names and notes intact on the wire.
            byte[] buffer = str2.getBytes("UTF-8");
            OutServer.write(buffer, 0, buffer.length);
        } catch (Exception e) {
            Global.addError("125", e);
        }
    }

    /**
     * Sends the unsent items of one bill that belong to one part to the client logged in with
     * hostGUID, marking those items as sent.
     */
    public void sendPart(String posGUID, String hostGUID, String partsGUID, String partName) {
        int iSe;
        String strSend;
        String guid;
        String sql;
        String where;

        ArbDbCursor c1 = null;
        ArbDbCursor c2 = null;

        try {
            // Find Client Guid
            iSe = checkSocket(hostGUID);

            // checkSocket searches by logged-in GUID, so the target must have logged in with
            // hostGUID.
            Global.addMes("partName: " + partName);
            Global.addMes("index: " + Integer.toString(iSe));
            // Send Message To Restaurant
            if (iSe == -1) {
                showMes(R.string.part_offline);
            } else {
                // Send Parts To Restaurant
                // Export Pos
                strSend = "part;";
                where = " where Pos.GUID = '" + posGUID + "' ";
                // The header row holds GUID, Number, NumberDay, DateTime, TableGUID and Notes,
                // each followed by ',' and the row closed by ';'.
                sql = " select GUID, Number, NumberDay, DateTime, TableGUID, Notes from Pos ";
                sql = sql + where;
                try {
                    c1 = Global.con.rawQuery(sql);
                    c1.moveToFirst();
                    if (!c1.isAfterLast()) {
                        // If no Pos row matches, the message is sent with only the item rows after
                        // "part;".
                        strSend = strSend + c1.getGuid("GUID") + ",";
                        strSend = strSend + c1.getStr("Number") + ",";
                        strSend = strSend + c1.getStr("NumberDay") + ",";
                        strSend = strSend + c1.getDateTime("DateTime") + ",";
                        strSend = strSend + c1.getGuid("TableGUID") + ",";
                        // Notes are URL-encoded, which turns ',' and ';' into %2C and %3B so free
                        // text cannot break the field split.
                        strSend = strSend + URLEncoder.encode(c1.getStr("Notes"), "UTF-8") + ",";

                        strSend = strSend + ";";
                    }
                } finally {
                    if (c1 != null)
                        c1.close();
                }

                // Export Pos Items
                sql = " select PosItems.GUID as GUID, PosItems.MaterialGUID, PosItems.Qty, PosItems.Price, PosItems.Notes from PosItems ";
                // The join keeps only items whose material belongs to partsGUID.
                sql = sql + " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
                sql = sql + " where PosItems.ParentGUID = '" + posGUID + "'";
                sql = sql + " and Materials.PartGUID = '" + partsGUID + "' ";
                // Printer = 0 selects items not yet sent; the update below raises the count so a
                // later call skips them.
                sql = sql + " and PosItems.Printer = 0 ";
                try {
                    c2 = Global.con.rawQuery(sql);
                    c2.moveToFirst();
                    // Each item row holds the bill GUID, MaterialGUID, Qty, Price and URL-encoded
                    // Notes.
                    while (!c2.isAfterLast()) {
                        guid = c2.getGuid("GUID");
                        strSend = strSend + posGUID + ",";
                        strSend = strSend + c2.getGuid("MaterialGUID") + ",";
                        strSend = strSend + c2.getStr("Qty") + ",";
                        strSend = strSend + c2.getStr("Price") + ",";
                        strSend = strSend + URLEncoder.encode(c2.getStr("Notes"), "UTF-8") + ",";
                        strSend = strSend + ";";

                        // The cursor moves on before the update is run against the row just read.
                        c2.moveToNext();

                        // The item is marked by its GUID, read before the cursor moved.
                        sql = " update PosItems set " +
                                " Printer = Printer + 1 " +
                                " where GUID = '" + guid + "'";
                        Global.con.execute(sql);
                        // If the bill screen is open it is told which item was sent.
                        if (Global.posBase != null)
                            Global.posBase.setOrderPrinter(guid);
                    }
                } finally {
                    if (c2 != null)
                        c2.close();
                }

                // The message goes out after all items are marked; a send failure is only logged
                // and the items stay marked.
                sendSocket(iSe, strSend);
                // Refreshes the open bill screen so it shows the new printer counts.
                if (Global.posBase != null) {
                    Global.posBase.refreshDetails();
                    Global.posBase.startChange();
                }
            }
        } catch (Exception e) {
            Global.addError("357", e);
        }
    }

    /**
     * Returns the open bill of a table with its items to the requesting client.
     */
    private void sendOrderServer(int index, String data) {
        int i = index;
        ArbDbCursor c1 = null;
        ArbDbCursor c2 = null;
        String sql;
        String dataString = data;
        int start;
        String tableGUID;
        String strSend;
        String where;
        String guid;

        try {
            // Get Table GUID
            start = dataString.indexOf(";");
            // The data is "<table GUID>;" and the GUID is taken up to the first ';'.
            tableGUID = dataString.substring(0, start).trim();

            // Check Exists Table
            where = " StateBill = " + Integer.toString(Const.stateBillOpen) + " and TableGUID = '" + escapeSql(tableGUID) + "' ";
            // Exactly one open bill must exist on the table; with none or with several, no reply
            // is sent.
            if (Global.con.getCount("Pos", where) != 1)
                return;

            // Reuses the same condition, so the cursor returns that single bill.
            sql = " select GUID, CustomerGUID, TableGUID, Notes from Pos where " + where;
            c1 = null;
            try {
                c1 = Global.con.rawQuery(sql);
                c1.moveToFirst();
                if (!c1.isAfterLast()) {
                    // Send To Host
                    strSend = "get_order;";
                    // The bill GUID is read only to select its items and is not part of the header
                    // sent.
                    guid = c1.getGuid("GUID");
                    strSend = strSend + c1.getGuid("TableGUID") + ",";
                    strSend = strSend + c1.getGuid("CustomerGUID") + ",";
                    strSend = strSend + URLEncoder.encode(c1.getStr("Notes"), "UTF-8") + ",";

                    strSend = strSend + ";";

                    // Each item row holds MaterialGUID, Qty, Price and URL-encoded Notes, ending
                    // with ';'.
                    sql = " select MaterialGUID, Qty, Price, Notes from PosItems ";
                    sql = sql + " where ParentGUID = '" + guid + "'";
                    c2 = null;
                    try {
                        c2 = Global.con.rawQuery(sql);
                        c2.moveToFirst();
                        while (!c2.isAfterLast()) {
                            strSend = strSend + c2.getGuid("MaterialGUID") + ",";
                            strSend = strSend + c2.getStr("Qty") + ",";
                            strSend = strSend + c2.getStr("Price") + ",";
                            strSend = strSend + URLEncoder.encode(c2.getStr("Notes"), "UTF-8") + ",";

                            strSend = strSend + ";";

                            c2.moveToNext();
                        }
                    } finally {
                        if (c2 != null)
                            c2.close();
                    }

                    client[i].lastSend = getLang(R.string.send_order);
                    // Reply: "get_order;<table>,<customer>,<notes>,;" followed by the item rows.
                    sendSocket(i, strSend);
                }
            } finally {
                if (c1 != null)
                    c1.close();
            }
        } catch (Exception e) {
            Global.addError("319", e);
        }
    }

    /**
     * Deletes a bill by GUID, either by moving it to the delete state or, when isFinal, by
     * removing the bill row and its items.
     */
    private void deletePosServer(int index, String data, boolean isFinal) {
        int i = index;
        String dataString = data;
        String sql;
        int start;
        String posGUID;

        try {
            // Get Pos GUID
            start = dataString.indexOf(";");
            // The data is "<bill GUID>;".
            posGUID = dataString.substring(0, start).trim();
            // The final delete removes the bill first and then its items, as two separate
            // statements.
            if (isFinal) {
                sql = "delete from Pos where GUID = '" + escapeSql(posGUID) + "'";
                Global.con.execute(sql);
                sql = "delete from PosItems where ParentGUID = '" + escapeSql(posGUID) + "'";
                Global.con.execute(sql);
            } else {
                // The soft delete leaves the items in place; sendAllPosServer hides such bills
                // unless the pattern shows deleted bills.
                sql = " update Pos set " +
                        " StateBill = " + Integer.toString(Const.stateBillDelete) +
                        " where GUID = '" + escapeSql(posGUID) + "' ";
                Global.con.execute(sql);
            }

            // Both paths answer "send_pos;ok;", also when no row matched the GUID.
            sendSocket(i, "send_pos", "ok");
        } catch (Exception e) {
            Global.addError("319", e);
        }
    }

    /**
     * Lists the bills of one POS pattern for the client, filtered by that pattern's display
     * options.
     */
    private void sendAllPosServer(int index, String data, boolean isTable) {
        int i = index;
        String dataString = data;
        String sql;
        String where;
        ArbDbCursor c = null;
        String posPatternsGUID;
        int start;
        String strSend;
        boolean isShowUserOnlyBills = false;
        boolean isShowHoldBills = false;
        boolean isShowCloseBills = false;
        boolean isShowDeleteBills = false;

        try {
            // Get Pos Patterns GUID
            start = dataString.indexOf(";");
            // The data is "<pattern GUID>;".
            posPatternsGUID = dataString.substring(0, start).trim();

            // Get Options
            sql = " select IsShowUserOnlyBills, IsShowHoldBills, IsShowCloseBills, IsShowDeleteBills from PosPatterns ";
            // If the pattern row is missing, all four options stay false: deleted, closed and held
            // bills are hidden and the user filter is off.
            sql = sql + " where GUID = '" + escapeSql(posPatternsGUID) + "' ";

            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                // These options decide which bill states the filter built below excludes.
                if (!c.isAfterLast()) {
                    isShowUserOnlyBills = c.getBool("IsShowUserOnlyBills");
                    isShowHoldBills = c.getBool("IsShowHoldBills");
                    isShowCloseBills = c.getBool("IsShowCloseBills");
                    isShowDeleteBills = c.getBool("IsShowDeleteBills");
                }
            } finally {
                if (c != null)
                    c.close();
            }

            // Add To Where Query
            where = " where (PosPatternsGUID = '" + escapeSql(posPatternsGUID) + "') and (IsExport = 0) ";
            // Deleted
            if (!isShowDeleteBills)
                where = where + " and (StateBill <> " + Integer.toString(Const.stateBillDelete) + ") ";
            // Close
            if (!isShowCloseBills)
                where = where + " and (StateBill <> " + Integer.toString(Const.stateBillClose) + ") ";
            // Hold
            if (!isShowHoldBills)
                where = where + " and (StateBill <> " + Integer.toString(Const.stateBillHold) + ") ";
            // User Only
            if (isShowUserOnlyBills)
                where = where + " and (Pos.UserGUID = '" + client[i].guid + "') ";

            // The filter starts with the pattern and IsExport = 0 and adds one exclusion per
            // option turned off; e.g. with only deleted bills hidden it reads "where
            // (PosPatternsGUID = '<pattern>') and (IsExport = 0) and (StateBill <> <delete
            // state>)". With isShowUserOnlyBills set, only bills whose UserGUID is this client's
            // guid remain.
            sql = " select GUID, Number, NumberDay, Date, StateBill, TableGUID, PosPatternsGUID from Pos";
            sql = sql + where;
            // The where text already begins with "where", so the table filter can be appended with
            // "and"; it keeps bills whose state is below the close state.
            if (isTable)
                sql = sql + " and (StateBill < " + Integer.toString(Const.stateBillClose) + ") ";
            // Bills are sorted by state, then newest date and highest number first.
            sql = sql + " order by StateBill, Date DESC, Number DESC";
            // At most Setting.billBranch rows are sent.
            sql = sql + " limit " + Integer.toString(Setting.billBranch);

            c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                strSend = "";
                // Each row holds GUID, Number, NumberDay, Date, StateBill, TableGUID and
                // PosPatternsGUID, and ends with ';'; an empty result sends the operation name
                // alone.
                while (!c.isAfterLast()) {
                    strSend = strSend + c.getGuid("GUID") + ",";
                    strSend = strSend + Integer.toString(c.getInt("Number")) + ",";
                    strSend = strSend + Integer.toString(c.getInt("NumberDay")) + ",";
                    strSend = strSend + c.getDate("Date") + ",";
                    strSend = strSend + Integer.toString(c.getInt("StateBill")) + ",";
                    strSend = strSend + c.getGuid("TableGUID") + ",";
                    strSend = strSend + c.getGuid("PosPatternsGUID") + ",";
                    strSend = strSend + ";";

                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }

            client[i].lastSend = getLang(R.string.send_bills);
            // The reply name echoes the request, so the client can tell the table list from the
            // show list.
            if (isTable)
                sendSocket(i, "get_all_table_pos;" + strSend);
            else
                sendSocket(i, "get_all_show_pos;" + strSend);
        } catch (Exception e) {
            Global.addError("319", e);
        }
    }

    /**
     * Returns one bill with all its fields and items to the requesting client.
     */
    private void sendPosServer(int index, String data) {
        int i = index;
        ArbDbCursor c1 = null;
        ArbDbCursor c2 = null;
        String sql;
        String dataString = data;
        String strSend;
        String where;
        String guid;
        int start;
        String posGUID;

        try {
            // Get Order GUID
            start = dataString.indexOf(";");
            // The data is "<bill GUID>;".
            posGUID = dataString.substring(0, start).trim();

            where = " GUID = '" + escapeSql(posGUID) + "' ";
            // Reads the GUID back from Pos to check that the bill exists.
            guid = Global.con.getValueGuid("Pos", "GUID", where);
            Global.addMes("sendPosServer: " + guid);
            // When the lookup gives the all-zero GUID, no reply is sent.
            if (guid.equals("00000000-0000-0000-0000-000000000000"))
                return;
            // The looked-up GUID is placed in the SQL text directly.
            sql = " select Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, TypeBill, PayType, Notes, PosPatternsGUID from Pos where GUID = '" + guid + "'";
            c1 = null;
            try {
                c1 = Global.con.rawQuery(sql);
                c1.moveToFirst();
                // The header sends 19 fields in the order of the appends below, ending with
                // PosPatternsGUID and URL-encoded Notes.
                if (!c1.isAfterLast()) {
                    // Send To Host
                    strSend = "get_pos;";
                    strSend = strSend + c1.getStr("Number") + ",";
                    strSend = strSend + c1.getStr("NumberDay") + ",";
                    strSend = strSend + c1.getGuid("GUID") + ",";
                    strSend = strSend + c1.getGuid("CustomerGUID") + ",";
                    strSend = strSend + c1.getStr("StateBill") + ",";
                    strSend = strSend + c1.getGuid("HostGUID") + ",";
                    strSend = strSend + c1.getGuid("TableGUID") + ",";
                    strSend = strSend + c1.getStr("Total") + ",";
                    strSend = strSend + c1.getStr("TotalNet") + ",";
                    strSend = strSend + c1.getStr("Disc") + ",";
                    strSend = strSend + c1.getStr("DiscCelsius") + ",";
                    strSend = strSend + c1.getStr("Extra") + ",";
                    strSend = strSend + c1.getStr("ExtraCelsius") + ",";
                    strSend = strSend + c1.getStr("Tax") + ",";
                    strSend = strSend + c1.getStr("TaxCelsius") + ",";
                    strSend = strSend + c1.getStr("TypeBill") + ",";
                    strSend = strSend + c1.getStr("PayType") + ",";
                    strSend = strSend + c1.getStr("PosPatternsGUID") + ",";
                    strSend = strSend + URLEncoder.encode(c1.getStr("Notes"), "UTF-8") + ",";

                    strSend = strSend + ";";

                    // Item rows hold Number, NumberOrder, GUID, MaterialGUID, Qty, Price, Unity,
                    // Notes and Printer in that order; Qty comes before Price on the wire even
                    // though the select lists Price first.
                    sql = " select Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Unity, Notes, Printer from PosItems ";
                    sql = sql + " where ParentGUID = '" + guid + "'";
                    c2 = null;
                    try {
                        c2 = Global.con.rawQuery(sql);
                        c2.moveToFirst();
                        while (!c2.isAfterLast()) {
                            // Each item row ends with ';' and its notes are URL-encoded like the
                            // header's.
                            strSend = strSend + c2.getStr("Number") + ",";
                            strSend = strSend + c2.getStr("NumberOrder") + ",";
                            strSend = strSend + c2.getGuid("GUID") + ",";
                            strSend = strSend + c2.getGuid("MaterialGUID") + ",";
                            strSend = strSend + c2.getStr("Qty") + ",";
                            strSend = strSend + c2.getStr("Price") + ",";
                            strSend = strSend + c2.getStr("Unity") + ",";
                            strSend = strSend + URLEncoder.encode(c2.getStr("Notes"), "UTF-8") + ",";
                            strSend = strSend + c2.getStr("Printer") + ",";

                            strSend = strSend + ";";

                            c2.moveToNext();
                        }
                    } finally {
                        if (c2 != null)
                            c2.close();
                    }

                    // Reply: "get_pos;" then the header row and the item rows.
                    client[i].lastSend = getLang(R.string.send_bills);
                    sendSocket(i, strSend);
                }
            } finally {
                if (c1 != null)
                    c1.close();
            }
        } catch (Exception e) {
            Global.addError("319", e);
        }
    }

    /**
     * Adds items sent by a client to the open bill of a table, creating the bill when none is
     * open, then recomputes the totals, replies and prints the order.
     */
    private void receiveOrderServer(int index, String data) {
        int i = index;
        ArbDbStatement stm;
        String sql;
        String dataString = data;
        int start;
        int j;
        int number;
        int numberOrder;
        String tableGUID;
        String customerGUID;
        String guid;
        String materialGUID;
        double qty;
        double price;
        String notes;
        String note;
        double total;
        double totalNet;
        double disc;
        double discCelsius;
        double extra;
        double extraCelsius;
        double tax;
        double taxCelsius;
        String where;
        int typeBill;
        String defCustomerGUID;
        String priceField;
        String posPatternsGUID;


        try {
            // No Data
            if (Setting.posPatternsServer.equals("00000000-0000-0000-0000-000000000000"))
                return;

            // Get Pos Server Data
            posPatternsGUID = Setting.posPatternsServer;
            // Defaults used when the server pattern row is not found: a fixed customer GUID, bill
            // type 0 and the price column from Global.getPriceField(6).
            defCustomerGUID = "e7f21f09-86ba-4784-be31-7e13bb6a9492";
            priceField = Global.getPriceField(6);
            typeBill = 0;
            // The pattern gives the default customer, the bill type for host orders and one price
            // column per bill type.
            sql = " select DefCustGUID, DefTypeBillHost, DefPrice0, DefPrice1, DefPrice2 from PosPatterns ";
            sql = sql + " where GUID = '" + posPatternsGUID + "'";

            ArbDbCursor c1 = null;

            try {
                c1 = Global.con.rawQuery(sql);
                c1.moveToFirst();
                if (!c1.isAfterLast()) {
                    defCustomerGUID = c1.getGuid("DefCustGUID");
                    typeBill = c1.getInt("DefTypeBillHost");
                    // Bill type 0 picks DefPrice0, 1 picks DefPrice1, and any other value picks
                    // DefPrice2.
                    if (typeBill == 0)
                        priceField = Global.getPriceField(c1.getInt("DefPrice0"));
                    else if (typeBill == 1)
                        priceField = Global.getPriceField(c1.getInt("DefPrice1"));
                    else
                        priceField = Global.getPriceField(c1.getInt("DefPrice2"));
                }
            } finally {
                if (c1 != null)
                    c1.close();
            }

            // Get Order Header
            start = dataString.indexOf(";");
            // The data is "<table>,<customer>,<notes>,;" followed by item rows
            // "<material>,<qty>,<notes>,;"; e.g. "T,C,hi,;M,2,,;" gives table T, customer C, notes
            // "hi" and one item M with quantity 2.
            note = dataString.substring(0, start).trim();
            dataString = dataString.substring(start + 1, dataString.length());
            // Get Table GUID
            start = note.indexOf(",");
            // Every field, the last one included, must end with ',', otherwise indexOf gives -1
            // and substring throws into the catch.
            tableGUID = note.substring(0, start).trim();
            note = note.substring(start + 1, note.length());
            // Get Customer GUID
            start = note.indexOf(",");
            customerGUID = note.substring(0, start).trim();
            note = note.substring(start + 1, note.length());
            // Get Notes
            start = note.indexOf(",");
            // Notes arrive URL-encoded and are decoded here, so "%2C" becomes a comma.
            notes = URLDecoder.decode(note.substring(0, start).trim(), "UTF-8");

            // Check Exists Table
            where = " StateBill = " + Integer.toString(Const.stateBillOpen) + " and TableGUID = '" + escapeSql(tableGUID) + "' ";
            // With no open bill on the table a new bill is inserted; otherwise the existing open
            // bill is updated.
            if (Global.con.getCount("Pos", where) == 0) {
                // Init Variables
                total = 0;
                disc = 0;
                extra = 0;
                tax = 0;
                discCelsius = 0;
                extraCelsius = 0;
                taxCelsius = 0;
                // The default customer replaces the all-zero GUID only when a new bill is created;
                // the update branch stores the customer as sent.
                if (customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                    customerGUID = defCustomerGUID;
                // Save Master
                guid = Global.newGuid();
                // Date, bill time and delivery time are all taken from the current clock.
                String date = Global.getDateNow();
                String posDateTime = Global.getDateTimeNow();
                String deliveryDateTime = Global.getDateTimeNow();

                // 27 columns with 27 placeholders; the binds below follow the same order, so a new
                // column needs a placeholder and a bind at the matching position.
                sql = " insert into Pos (" +
                        "Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, " +
                        "Date, DateTime, DeliveryDate, Total, TotalNet, Disc, DiscCelsius, " +
                        "Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, Notes, " +
                        "PosPatternsGUID, PayType, IsExport, ExportGUID, ModifiedDate, UserGUID " +
                        ") values (" +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?" +
                        ") ";
                // The number comes from getNewNumber, the highest Number of the pattern plus one.
                stm = Global.con.compileStatement(sql);
                // j is the 1-based placeholder position and is advanced after every bind.
                j = 1;
                stm.bindInt(j, getNewNumber(posPatternsGUID));
                j++;
                stm.bindInt(j, Global.getNumberDay(date, posPatternsGUID));
                j++;
                stm.bindGuid(j, guid);
                j++;
                stm.bindGuid(j, customerGUID);
                j++;
                stm.bindInt(j, 0);
                j++;
                // HostGUID records the logged-in GUID of the client that sent the order.
                stm.bindGuid(j, client[i].guid);
                j++;
                stm.bindGuid(j, tableGUID);
                j++;
                stm.bindDate(j, date);
                j++;
                stm.bindDateTime(j, posDateTime);
                j++;
                stm.bindDateTime(j, deliveryDateTime);
                j++;
                stm.bindDouble(j, total);
                j++;
                // Total and TotalNet both start at zero here and are recomputed once the items are
                // added.
                stm.bindDouble(j, total);
                j++;
                stm.bindDouble(j, disc);
                j++;
                stm.bindDouble(j, discCelsius);
                j++;
                stm.bindDouble(j, extra);
                j++;
                stm.bindDouble(j, extraCelsius);
                j++;
                stm.bindDouble(j, tax);
                j++;
                stm.bindDouble(j, taxCelsius);
                j++;
                stm.bindInt(j, 0);
                j++;
                stm.bindInt(j, typeBill);
                j++;
                stm.bindStr(j, notes);
                j++;
                stm.bindGuid(j, posPatternsGUID);
                j++;
                stm.bindInt(j, 0);
                j++;
                stm.bindInt(j, 0);
                j++;
                stm.bindGuid(j, "00000000-0000-0000-0000-000000000000");
                j++;
                stm.bindDateTime(j, Global.getDateTimeNow());
                j++;
                // UserGUID is the server's current user, not the client.
                stm.bindGuid(j, Global.userGUID);

                stm.executeInsert();
            } else {
                // Read Pos GUID
                guid = Global.con.getValueGuid("Pos", "GUID", where);
                // An existing bill keeps its totals here; only customer, host, user and notes
                // change before items are added.
                sql = " update Pos set " +
                        " CustomerGUID = ?, HostGUID = ?, UserGUID = ?, Notes = ? " +
                        " where GUID = ? ";
                stm = Global.con.compileStatement(sql);
                j = 1;
                stm.bindGuid(j, customerGUID);
                j++;
                stm.bindGuid(j, client[i].guid);
                j++;
                stm.bindGuid(j, Global.userGUID);
                j++;
                stm.bindStr(j, notes);
                j++;
                stm.bindGuid(j, guid);

                stm.executeUpdate();
            }
            // Next Item Numbers
            where = "ParentGUID = '" + guid + "'";
            // New items continue the numbering; e.g. with a current highest Number of 3, two new
            // items get 4 and 5.
            number = Global.con.getValueMax("PosItems", "Number", where);
            // Every item of this request shares one NumberOrder; with a highest Number of 3 it is
            // 4.
            numberOrder = Global.con.getValueMax("PosItems", "Number", where) + 1;
            // Add Pos Item
            sql = " insert into PosItems " +
                    " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Unity, Notes, " +
                    " Printer, ParentGUID, ModifiedDate, UserGUID) values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            // Each segment before a ';' is one item; the loop ends when no ';' remains or the next
            // segment is empty.
            while (dataString.indexOf(";") > 0) {
                start = dataString.indexOf(";");
                note = dataString.substring(0, start).trim();
                dataString = dataString.substring(start + 1, dataString.length());
                // Material GUID
                start = note.indexOf(",");
                materialGUID = note.substring(0, start).trim();
                note = note.substring(start + 1, note.length());
                // Qty
                start = note.indexOf(",");
                // Quantity is converted with ArbConvert.StrToDouble.
                qty = ArbConvert.StrToDouble(note.substring(0, start).trim());
                note = note.substring(start + 1, note.length());
                // Notes
                start = note.indexOf(",");
                notes = URLDecoder.decode(note.substring(0, start).trim(), "UTF-8");
                note = note.substring(start + 1, note.length());
                // Find Price
                price = Global.con.getValueDouble("Materials", priceField, "GUID = '" + escapeSql(materialGUID) + "'", 0.0);

                // The price was just read from Materials through the pattern's price column with
                // 0.0 as the last argument, so the client's own price is not used; the statement
                // is compiled per item and closed after its insert.
                stm = Global.con.compileStatement(sql);
                // Pre-increment gives the first new item the highest existing Number plus one.
                number++;
                j = 1;
                stm.bindInt(j, number);
                j++;
                stm.bindInt(j, numberOrder);
                j++;
                stm.bindGuid(j, Global.newGuid());
                j++;
                stm.bindGuid(j, materialGUID);
                j++;
                stm.bindDouble(j, price);
                j++;
                stm.bindDouble(j, qty);
                j++;
                // Unity is stored as 0 for items added by this operation.
                stm.bindDouble(j, 0);
                j++;
                stm.bindStr(j, notes);
                j++;
                stm.bindInt(j, 0);
                j++;
                stm.bindGuid(j, guid);
                j++;
                stm.bindDateTime(j, Global.getDateTimeNow());
                j++;
                stm.bindGuid(j, Global.userGUID);
                stm.executeInsert();
                // Closing each statement after its insert releases it before the next item is
                // compiled.
                stm.close();
            }

            // Update Total
            sql = " select sum(Price * Qty) as Total from PosItems ";
            // The sum covers every item of the bill, including items added by earlier orders.
            sql = sql + " where ParentGUID = '" + guid + "'";
            // The result is read as text with "0" as the fallback and converted to a double.
            total = ArbConvert.StrToDouble(Global.con.getValueSQL(sql, "Total", "0"));
            totalNet = total;
            disc = 0;
            discCelsius = 0;
            extra = 0;
            extraCelsius = 0;
            tax = 0;
            taxCelsius = 0;
            // Discount And Tax
            if (Setting.isRateDisc) {
                // Percentage discount: with total 100 and discDef 10, disc is 10 and the net
                // becomes 90.
                discCelsius = Setting.discDef;
                disc = totalNet * discCelsius / 100;
                totalNet = totalNet - (Setting.discDef * totalNet / 100);
            } else {
                disc = Setting.discDef;
                totalNet = totalNet - Setting.discDef;
            }
            // Extra is always zero on this path, so this addition leaves the net unchanged.
            totalNet = totalNet + extra;

            // Tax is applied to the net after discount: a net of 90 with a 5 percent rate gives
            // tax 4.5 and net 94.5; a flat tax of 5 gives 95.
            if (Setting.isRateTax) {
                taxCelsius = Setting.taxDef;
                tax = totalNet * taxCelsius / 100;
                totalNet = totalNet + (Setting.taxDef * totalNet / 100);
            } else {
                tax = Setting.taxDef;
                totalNet = totalNet + Setting.taxDef;
            }
            // Update Info
            sql = " update Pos set " +
                    " Total = ?, TotalNet = ?, Disc = ?, DiscCelsius = ?, " +
                    " Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ? " +
                    " where GUID = ? ";
            // The nine values are bound by fixed position, the bill GUID last for the where
            // clause.
            stm = Global.con.compileStatement(sql);
            stm.bindDouble(1, total);
            stm.bindDouble(2, totalNet);
            stm.bindDouble(3, disc);
            stm.bindDouble(4, discCelsius);
            stm.bindDouble(5, extra);
            stm.bindDouble(6, extraCelsius);
            stm.bindDouble(7, tax);
            stm.bindDouble(8, taxCelsius);
            stm.bindGuid(9, guid);

            stm.executeUpdate();

            // The client is answered "send_order;ok;" before printing starts, so a print failure
            // does not change the reply.
            sendSocket(i, "send_order", "ok");
            final String orderGUID = guid;

            // Prints the order for the bill that received the items.
            Global.printerGlobal.printOrder(orderGUID, null, false);
        } catch (Exception e) {
            Global.addError("134", e);
        }
    }

    /**
     * Next bill number for a pattern: the highest Number among its bills plus one, e.g. 41 gives
     * 42.
     */
    private int getNewNumber(String posPatternsGUID) {
        return Global.getMaxNumber("Pos", "PosPatternsGUID = '" + escapeSql(posPatternsGUID) + "'") + 1;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // Doubles each single quote, e.g. O'Brien becomes O''Brien; null is passed through
        // unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Stores a whole bill sent by a client under the client's own GUID, inserting or updating the
     * header and replacing all of its items, then replies "send_pos;ok;".
     */
    private void receivePosServer(int index, String data) {
        int i = index;
        ArbDbStatement stm;
        String sql;
        String dataString = data;
        int start;
        int j;
        int number;
        int numberOrder;
        String tableGUID;
        String customerGUID;
        String hostGUID;
        String posGUID;
        String materialGUID;
        double qty;
        double price;
        String notes;
        String note;
        double total;
        double totalNet;
        double disc;
        double discCelsius;
        double extra;
        double extraCelsius;
        double tax;
        double taxCelsius;
        String where;
        int typeBill;
        int payType;
        int stateBill;
        int unityID;
        int printer;
        String posPatternsGUID;


        try {

            // Get Order Header
            start = dataString.indexOf(";");
            // The header has 17 comma-terminated fields: bill, table, customer and host GUIDs,
            // state, bill type, pay type, total, disc, discCelsius, extra, extraCelsius, tax,
            // taxCelsius, totalNet, pattern GUID and URL-encoded notes.
            note = dataString.substring(0, start).trim();
            dataString = dataString.substring(start + 1, dataString.length());
            // Get Order GUID
            start = note.indexOf(",");
            posGUID = note.substring(0, start).trim();
            note = note.substring(start + 1, note.length());
            // Get Table GUID
            start = note.indexOf(",");
            tableGUID = note.substring(0, start).trim();
            note = note.substring(start + 1, note.length());
            // Get Customer GUID
            start = note.indexOf(",");
            customerGUID = note.substring(0, start).trim();
            note = note.substring(start + 1, note.length());
            // Get Host GUID
            start = note.indexOf(",");
            hostGUID = note.substring(0, start).trim();
            note = note.substring(start + 1, note.length());
            // State Bill
            start = note.indexOf(",");
            // Numeric fields are converted with ArbConvert and are not trimmed first, unlike the
            // GUID fields.
            stateBill = ArbConvert.StrToInt(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Type Bill
            start = note.indexOf(",");
            typeBill = ArbConvert.StrToInt(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Pay Type
            start = note.indexOf(",");
            payType = ArbConvert.StrToInt(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Total
            start = note.indexOf(",");
            total = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Disc
            start = note.indexOf(",");
            disc = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // DiscCelsius
            start = note.indexOf(",");
            discCelsius = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Extra
            start = note.indexOf(",");
            extra = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // ExtraCelsius
            start = note.indexOf(",");
            extraCelsius = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Tax
            start = note.indexOf(",");
            tax = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // TaxCelsius
            start = note.indexOf(",");
            taxCelsius = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Total Net
            start = note.indexOf(",");
            // TotalNet comes after TaxCelsius here, which is not the order sendPosServer uses for
            // the same fields.
            totalNet = ArbConvert.StrToDouble(note.substring(0, start));
            note = note.substring(start + 1, note.length());
            // Pos Pattern
            start = note.indexOf(",");
            posPatternsGUID = note.substring(0, start).trim();
            note = note.substring(start + 1, note.length());
            // Get Notes
            start = note.indexOf(",");
            // Totals, discount and tax are stored as sent; this path does not recompute them.
            notes = URLDecoder.decode(note.substring(0, start).trim(), "UTF-8");

            // Save Order Master
            Global.addMes("receivePosServer: " + posGUID);
            where = " GUID = '" + escapeSql(posGUID) + "'";
            // The bill GUID chosen by the client decides between insert and update.
            if (Global.con.getCount("Pos", where) == 0) {
                String date = Global.getDateNow();
                String posDateTime = Global.getDateTimeNow();
                String deliveryDateTime = Global.getDateTimeNow();

                sql = " insert into Pos (" +
                        "Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, " +
                        "Date, DateTime, DeliveryDate, Total, TotalNet, Disc, DiscCelsius, " +
                        "Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, Notes, " +
                        "PosPatternsGUID, PayType, IsExport, ExportGUID, ModifiedDate, UserGUID " +
                        ") values (" +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?" +
                        ") ";
                stm = Global.con.compileStatement(sql);
                j = 1;
                // A new bill gets the next pattern number and a day number, as in
                // receiveOrderServer.
                stm.bindInt(j, getNewNumber(posPatternsGUID));
                j++;
                stm.bindInt(j, Global.getNumberDay(date, posPatternsGUID));
                j++;
                stm.bindGuid(j, posGUID);
                j++;
                stm.bindGuid(j, customerGUID);
                j++;
                stm.bindInt(j, stateBill);
                j++;
                stm.bindGuid(j, hostGUID);
                j++;
                stm.bindGuid(j, tableGUID);
                j++;
                stm.bindDate(j, date);
                j++;
                stm.bindDateTime(j, posDateTime);
                j++;
                stm.bindDateTime(j, deliveryDateTime);
                j++;
                stm.bindDouble(j, total);
                j++;
                stm.bindDouble(j, totalNet);
                j++;
                stm.bindDouble(j, disc);
                j++;
                stm.bindDouble(j, discCelsius);
                j++;
                stm.bindDouble(j, extra);
                j++;
                stm.bindDouble(j, extraCelsius);
                j++;
                stm.bindDouble(j, tax);
                j++;
                stm.bindDouble(j, taxCelsius);
                j++;
                stm.bindInt(j, 0);
                j++;
                stm.bindInt(j, typeBill);
                j++;
                stm.bindStr(j, notes);
                j++;
                stm.bindGuid(j, posPatternsGUID);
                j++;
                stm.bindInt(j, payType);
                j++;
                stm.bindInt(j, 0);
                j++;
                stm.bindGuid(j, "00000000-0000-0000-0000-000000000000");
                j++;
                stm.bindDateTime(j, Global.getDateTimeNow());
                j++;
                // On this path UserGUID is the sending client's GUID, not the server user.
                stm.bindGuid(j, client[i].guid);

                stm.executeInsert();

            } else {
                // An update overwrites 16 header columns and ModifiedDate but keeps Number,
                // NumberDay and the dates.
                sql = " update Pos set " +
                        " CustomerGUID = ?, TableGUID = ?, HostGUID = ?, StateBill = ?, TypeBill = ?, PayType = ?, " +
                        " Total = ?, TotalNet = ?, Disc = ?, DiscCelsius = ?, " +
                        " Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, Notes = ?, " +
                        " ModifiedDate = ?, UserGUID = ? " +
                        " where GUID = ? ";
                stm = Global.con.compileStatement(sql);
                j = 1;
                stm.bindGuid(j, customerGUID);
                j++;
                stm.bindGuid(j, tableGUID);
                j++;
                stm.bindGuid(j, hostGUID);
                j++;
                stm.bindInt(j, stateBill);
                j++;
                stm.bindInt(j, typeBill);
                j++;
                stm.bindInt(j, payType);
                j++;
                stm.bindDouble(j, total);
                j++;
                stm.bindDouble(j, totalNet);
                j++;
                stm.bindDouble(j, disc);
                j++;
                stm.bindDouble(j, discCelsius);
                j++;
                stm.bindDouble(j, extra);
                j++;
                stm.bindDouble(j, extraCelsius);
                j++;
                stm.bindDouble(j, tax);
                j++;
                stm.bindDouble(j, taxCelsius);
                j++;
                stm.bindStr(j, notes);
                j++;
                stm.bindDateTime(j, Global.getDateTimeNow());
                j++;
                stm.bindGuid(j, client[i].guid);
                j++;
                stm.bindGuid(j, posGUID);

                stm.executeUpdate();
            }
            // All existing items are removed first, so the stored items become exactly those in
            // this message.
            Global.con.execute("delete from PosItems where ParentGUID = '" + escapeSql(posGUID) + "'");
            // Add Pos Item
            sql = " insert into PosItems " +
                    " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Unity, Notes, Printer, ParentGUID, ModifiedDate, UserGUID) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            // Item rows read
            // "<material>,<number>,<numberOrder>,<qty>,<price>,<unity>,<printer>,<notes>,;".
            while (dataString.indexOf(";") > 0) {
                start = dataString.indexOf(";");
                // A segment that lacks one of its eight trailing commas throws into the catch
                // after the header has already been saved.
                note = dataString.substring(0, start).trim();
                dataString = dataString.substring(start + 1, dataString.length());
                // Material GUID
                start = note.indexOf(",");
                materialGUID = note.substring(0, start).trim();
                note = note.substring(start + 1, note.length());
                // Number
                start = note.indexOf(",");
                // Number and NumberOrder come from the client rather than from the table.
                number = ArbConvert.StrToInt(note.substring(0, start).trim());
                note = note.substring(start + 1, note.length());
                // Number Order
                start = note.indexOf(",");
                numberOrder = ArbConvert.StrToInt(note.substring(0, start).trim());
                note = note.substring(start + 1, note.length());
                // Qty
                start = note.indexOf(",");
                qty = ArbConvert.StrToDouble(note.substring(0, start).trim());
                note = note.substring(start + 1, note.length());
                // Price
                start = note.indexOf(",");
                price = ArbConvert.StrToDouble(note.substring(0, start).trim());
                note = note.substring(start + 1, note.length());
                // Unity
                start = note.indexOf(",");
                unityID = ArbConvert.StrToInt(note.substring(0, start).trim());
                note = note.substring(start + 1, note.length());
                // Printer
                start = note.indexOf(",");
                printer = ArbConvert.StrToInt(note.substring(0, start).trim());
                note = note.substring(start + 1, note.length());
                // Notes
                start = note.indexOf(",");
                notes = URLDecoder.decode(note.substring(0, start).trim(), "UTF-8");

                stm = Global.con.compileStatement(sql);
                // The received Number is raised by one before storing; e.g. an item sent as 0 is
                // stored as 1.
                number++;
                j = 1;
                stm.bindInt(j, number);
                j++;
                stm.bindInt(j, numberOrder);
                j++;
                stm.bindGuid(j, Global.newGuid());
                j++;
                stm.bindGuid(j, materialGUID);
                j++;
                stm.bindDouble(j, price);
                j++;
                stm.bindDouble(j, qty);
                j++;
                stm.bindInt(j, unityID);
                j++;
                stm.bindStr(j, notes);
                j++;
                // The printer count is kept as sent, so items already sent to a part stay marked.
                stm.bindInt(j, printer);
                j++;
                stm.bindGuid(j, posGUID);
                j++;
                stm.bindDateTime(j, Global.getDateTimeNow());
                j++;
                stm.bindGuid(j, client[i].guid);
                stm.executeInsert();
                stm.close();
            }

            // The reply is sent after all items are inserted.
            sendSocket(i, "send_pos", "ok");

            Global.addMes("receivePos: End");
        } catch (Exception e) {
            Global.addError("178", e);
        }
    }

    /**
     * Prints a bill on the server's printer for the requesting client and replies "send_pos;ok;".
     */
    public void printBillServer(int index, String data, boolean isCloseBill) {

        int i = index;
        int start;
        String dataString = data;
        String billGUID;
        boolean isLatinName;

        try {
            // Get Bill Header
            start = dataString.indexOf(";");
            // Only the first segment, "<bill GUID>,<isLatin>,", is used.
            dataString = dataString.substring(0, start).trim();
            // Get Bill GUID
            start = dataString.indexOf(",");
            // The bill GUID ends at the first comma.
            billGUID = dataString.substring(0, start).trim();
            dataString = dataString.substring(start + 1, dataString.length());
            // Get IsLatin Name
            start = dataString.indexOf(",");
            // The flag is parsed with ArbConvert.StrToBool and passed on to printPOS.
            isLatinName = ArbConvert.StrToBool(dataString.substring(0, start).trim());
            Global.addMes("printBill: End");
            // The client's GUID and isCloseBill are passed to printPOS along with the bill and the
            // language flag.
            Global.printerGlobal.printPOS(billGUID, true, null, isLatinName, client[i].guid, isCloseBill);

            // The reply is the same for print_bill and print_bill_close.
            sendSocket(i, "send_pos", "ok");

        } catch (Exception e) {
            Global.addError("236", e);
        }
    }

    /**
     * Prints order tickets, either for a given bill or, when only a table GUID is sent, through
     * printPOS for that table's open bill.
     */
    public void printOrdersServer(int index, String data) {

        int i = index;
        int start;
        String dataString = data;
        String billGUID;
        boolean isLatinName;

        try {
            // Get Bill Header
            start = dataString.indexOf(";");
            // Only the text up to the first ';' is considered.
            dataString = dataString.substring(0, start).trim();
            // Get Bill GUID
            start = dataString.indexOf(",");
            // A waiter sends its table only (print_order;<table>;): print the table's open bill
            if (start < 0) {
                // The table's bill is looked up with StateBill = 0.
                billGUID = Global.con.getValueGuid("Pos", "GUID", " StateBill = 0 and TableGUID = '" + escapeSql(dataString) + "' ");
                Global.printerGlobal.printPOS(billGUID, false, null, false, client[i].guid, false);
                // This path returns without sending a reply to the client.
                return;
            }
            billGUID = dataString.substring(0, start).trim();
            dataString = dataString.substring(start + 1, dataString.length());
            // Get IsLatin Name
            start = dataString.indexOf(",");
            isLatinName = ArbConvert.StrToBool(dataString.substring(0, start).trim());
            Global.addMes("printBill: End");
            // The bill form prints the order tickets for the given bill with the language flag.
            Global.printerGlobal.printOrder(billGUID, null, isLatinName);

            // The reply carries the bill GUID instead of "ok".
            sendSocket(i, "send_pos", billGUID);

        } catch (Exception e) {
            Global.addError("236", e);
        }
    }

    /**
     * Opens the cash drawer for the requesting client's GUID; nothing is sent back.
     */
    public void printOpenCashDrawer(int index) {

        int i = index;

        try {
            Global.printerGlobal.openCashDrawer(client[i].guid);

        } catch (Exception e) {
            Global.addError("236", e);
        }
    }


    // Start or stop the server according to the settings
    public void changeServer() {
        // Meant to be called after the settings change; it acts only when the app runs in Account
        // mode.
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                if (Setting.isServer) {
                    TextView textServer = (TextView) findViewById(R.id.textServer);
                    // Shows this device's local IP address so clients can find the server.
                    textServer.setText(ArbDbInternet.getLocalIpAddress(this));
                    textServer.setVisibility(View.VISIBLE);
                    // openServer's guard makes repeated calls while the server is on do nothing.
                    openServer();
                } else {
                    findViewById(R.id.textServer).setVisibility(View.GONE);
                    // Turning the setting off hides the address and closes the listening socket;
                    // connected clients stay connected.
                    closeServer();
                }
            }
        } catch (Exception e) {
            Global.addError("320", e);
        }
    }

    /**
     * Shows a dialog with the server's address, its port and the connected clients.
     */
    @Override
    public void clickSocket() {

        // The base class's handling runs first; the dialog is added only in Account mode.
        super.clickSocket();

        try {
            // Other modes show nothing beyond what the base class does.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.server_info);

                Global.setLayoutLang(dialog, R.id.layout_main);
                Global.setColorLayout(null, dialog, R.id.layout_main, true);

                TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
                textTitle.setText(getLang(R.string.information));

                TextView textServer = (TextView) dialog.findViewById(R.id.textServer);
                textServer.setText(ArbDbInternet.getLocalIpAddress(this));

                TextView textPort = (TextView) dialog.findViewById(R.id.textPort);
                textPort.setText(Integer.toString(Setting.portServer));

                ListView listClient = (ListView) dialog.findViewById(R.id.listClient);
                // The adapter receives the client array as it is at this moment; the field is null
                // until the server thread has run.
                ServerAdapter adapter = new ServerAdapter(this, listClient, client);
                listClient.setAdapter(adapter);

                Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
                buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The dialog closes on the OK button or a touch outside it.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            }
        } catch (Exception e) {
            Global.addError("321", e);
        }
    }

    /**
     * Closes the listening socket when the activity is destroyed, which ends the accept loop.
     */
    @Override
    public void onDestroy() {
        // The base class is destroyed first; socket cleanup follows.
        super.onDestroy();
        try {

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                // Only the listening socket is closed here; client sockets are left to their
                // reader threads.
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Global.addError("322", e);
        }
    }

    /**
     * Per-connection record kept in one slot of the client array and shared by the accept thread,
     * its reader thread and the handlers.
     */
    public class TClient {

        public Socket socket;
        /**
         * Empty until a login succeeds, then the host or user GUID; checkSocket and sendPart find
         * connections by this value.
         */
        public String guid;
        public String name;
        /**
         * Gate for the changing operations checked in receiveData; set by a successful login and
         * never cleared on this record.
         */
        public boolean login;
        public String dateLogin;
        /**
         * lastSend and lastReceive hold localized labels of the latest reply and request.
         */
        public String lastSend;
        public String lastReceive;

        /**
         * A new connection starts logged out with empty text fields, so checkSocket matches it
         * only against an empty GUID.
         */
        public TClient(Socket s) {
            socket = s;
            guid = "";
            name = "";
            login = false;
            dateLogin = "";
            lastSend = "";
            lastReceive = "";
        }
    }

}
