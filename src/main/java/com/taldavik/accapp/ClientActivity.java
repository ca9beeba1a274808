/*
 * Runs the client side of a synced setup. In sync mode it finds the server on the local network,
 * logs in over one TCP socket, and then exchanges text messages, each wrapped in a start marker
 * and an end marker. Requests go out through the sendClient overloads. One reader thread per
 * connection cuts framed messages out of the stream and passes each to receiveData, which
 * dispatches on the leading command name to handlers that parse ',' and ';' separated fields into
 * the local Orders, OrderItems, Pos and PosItems tables. The socket, isContact and the saved
 * credentials are shared between the UI thread and these background threads.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overrides the login, user and socket-info hooks of ServerActivity so that in sync mode they go
 * through the remote server; outside sync mode they fall back to the parent.
 */
public class ClientActivity extends ServerActivity {

	/**
	 * The single server connection. openClient replaces it, the reader thread reads from it and
	 * sendClient writes to it, so openClient closes any previous one first.
	 */
	private Socket socket; 

	/**
	 * Becomes true only after the server accepts the login, and false again on disconnect or
	 * closeClient. While it is false, sendClient with the contact check writes nothing and
	 * reconnects instead.
	 */
	public boolean isContact=false;
	/**
	 * The login time and the localized names of the last request sent and the last reply received;
	 * they are only shown in the clickSocket info dialog.
	 */
	private String dateLogin="";
	private String lastSend="";
	private String lastReceive="";
	/**
	 * Once the address lookup has succeeded, later showLogin calls skip the search and go straight
	 * to the parent login.
	 */
	private boolean isFoundServer=false;
	/**
	 * Credentials from the last openClient, kept so sendClient can log in again after the
	 * connection drops; nameHost is also the name passed to setUser.
	 */
	private String nameHost="";
	private String passHost="";

	@Override
	public void showLogin()
	{
		// Outside sync mode no server is needed, so the parent login is shown at once.
		if(!Global.isAppSync()){super.showLogin();return;}
		if (isFoundServer){super.showLogin();return;}
		
		// Blocks the screen while the network lookup runs on a background thread.
		final ProgressDialog dialog = ProgressDialog.show(this, "",getString(R.string.meg_search_server), true);
		
		new Thread() {
			public void run() 
			{
				try
				{
						// look up the server address on the local network
						ArbAutoIP auto = new ArbAutoIP(Setting.portClient);
						String ip=auto.getAutoIP();
					
						// An empty address means no server answered. Only a message is shown and
						// isFoundServer stays false, so the next showLogin searches again.
						if (ip.equals("")){Global.showMes(R.string.meg_not_found_server);}
						else 
						{
							Global.addMes("ip: "+ip);
							// The found address goes into Setting.server, which openClient later
							// uses as the host.
							Setting.setServer(ip);
							isFoundServer=true;
							// showLogin runs again on the UI thread; with isFoundServer now true
							// it falls through to the parent login.
							runOnUiThread(new Runnable( ) 
							{
								@Override
								public void run() 
								{
									
									showLogin();
								}
							});
							
						}
					// The progress dialog is dismissed on both the found and the not-found path,
					// and also in the catch below.
					dialog.dismiss();
				}
				catch(Exception e)
				{
					Global.addError("012", e);
					dialog.dismiss();
				}
			}
		}.start();
		
		
	}
	
	@Override
	public void setUser(String guid,String name,boolean isAdmin)
	{
		// After the parent sets the user, sync mode shows this device's own local IP address in
		// textServer.
		super.setUser(guid, name, isAdmin);

		try
		{
			if (Global.isAppSync())
			{
				TextView textServer = (TextView) findViewById(R.id.textServer);
				String ip=ArbDbInternet.getLocalIpAddress(this);
				textServer.setText(ip);
				textServer.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
       		Global.addError("206", e);
		}
	}
	
	@Override
	public boolean setUserSql(String login,String password)
	{
		boolean isLogin=false;
		// In sync mode the result is true as soon as the connect thread starts; the real outcome
		// arrives later as a login reply in loginHostClient.
		if (Global.isAppSync()){openClient(login,password);isLogin=true;}
		else{isLogin=super.setUserSql(login,password);}
		return isLogin;
	}

	
	public void openClient(final String userName,final String userPass)
	{
		Global.addMes("Open Client");
		// Shows the server icon before the background connect begins.
		findViewById(R.id.imageServer).setVisibility(View.VISIBLE);
	new Thread() {
		public void run() 
		{
			try
			{
				sleep(1);
				String ip=Setting.server;
				// Any previous socket is closed first, so only one connection is kept.
				if (socket!=null){try{socket.close();}catch(Exception e2){Global.addError("136", e2);}}
				socket = new Socket(ip, Setting.portClient);
				
				// Saved before the login is sent, so an automatic reconnect from sendClient can
				// reuse them.
				nameHost=userName;
				passHost=userPass;
				String msg="";
				// Branch mode sends the loginuser command and other modes send login. Both carry
				// the encrypted, trimmed password, for example 'login;name;<encrypted>;'.
				if (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Branch)
				{
					msg="loginuser;"+userName+";"+Global.encrypt(userPass).trim()+";";		
				}
				else
				{
					msg="login;"+userName+";"+Global.encrypt(userPass).trim()+";";
				}
				lastSend=getLang(R.string.login);
				// Sent without the contact check, because isContact stays false until the server
				// replies.
				sendClient(msg,false);
				// The reader starts only after the login request has been written; the server's
				// answer comes back as a 'login' message.
				receiveClient();
			}
			catch(Exception e)
			{
				// Any failure to connect or send shows the connection message and then opens the
				// settings screen on the UI thread.
				Global.addError("127", e);
				showMes(R.string.meg_sure_server_connected);
				runOnUiThread(new Runnable( ) 
				{
					@Override
					public void run() 
					{
						showSetting();
					}
				});
			}
		}
	}.start();
	}
	
	public void closeClient()
	{
		// Acts only when Global.isApplication() is false. isContact is cleared before close, so
		// senders stop writing even if close throws.
		if (!Global.isApplication()){
		try 
		{
			isContact=false;
			socket.close();
		} 
		catch (Exception e) 
		{
       		Global.addError("136", e);
		}
		}
	}
	
	private void disconnectServer()
	{
		// Called from the reader thread. Clearing isContact makes the next checked sendClient
		// reconnect, and any pending send dialog is closed on the UI thread.
		isContact=false;
		runOnUiThread(new Runnable( ) 
		{
			@Override
			public void run()
			{
				if (Global.posBase!=null){Global.posBase.closeDialogSend();}
			}
		});
		
		showMes(R.string.meg_disconnect_server);
	}
	
	private void receiveClient()
	{
		new Thread() {
			public void run() {
				try
				{
					sleep(1);
					// Reads the socket as text lines. A framed message may span several lines, so
					// lines are joined without their line breaks until an end marker appears.
					BufferedReader br = new BufferedReader(new  InputStreamReader(socket.getInputStream()));
					String inFromServer = "";
					while (true)
					{
						String newStr=br.readLine();
						// A null line means the server closed the stream, so the reader thread
						// ends here.
						if (newStr==null){disconnectServer();break;}
						inFromServer=inFromServer+newStr;
			
						// a message is framed by a start marker and an end marker
						if( inFromServer.indexOf("#^&$#@*!")>0)
						{
							// The text between the start marker and the end marker goes to
							// receiveData, and whatever follows the end marker is kept as the
							// start of the next message. For example, a buffer of start marker +
							// 'login;abc;' + end marker yields 'login;abc;'.
							int index1=inFromServer.indexOf("#$%^&@*!");
							int index2=inFromServer.indexOf("#^&$#@*!");
							String getNotify=inFromServer.substring(index1+"#$%^&@*!".length(),index2);
							receiveData(getNotify);
							inFromServer=inFromServer.substring(index2+"#^&$#@*!".length(),inFromServer.length());
						}
					}
				}
				catch (Exception e)
				{
					// A read error, including one caused by closing the socket, is treated as a
					// disconnect.
					disconnectServer();
					Global.addError("129", e);
				}
			}
		}.start();
	}
	
	@Override
	public void logout()
	{
		super.logout();
	}
	
	/**
	 * Splits off the command name before the first ';' and passes the rest to the matching
	 * handler. Unknown names are ignored, and a message without ';' makes substring throw, which
	 * is only logged.
	 */
	private void receiveData(String str)
	{
		try
		{
			int index=str.indexOf(";");
			
			String functionName=str.substring(0,index).trim();
			str=str.substring(index+1,str.length());
			
				if (functionName.equals("login"))
				{
					// lastReceive holds the localized label that the info dialog shows later.
					lastReceive=getLang(R.string.login);
					loginHostClient(str);
				}
				if (functionName.equals("sync"))
				{
					lastReceive=getLang(R.string.sync);
					importSyncClient(str);
				}
				if (functionName.equals("patterns_server"))
				{
					receivePatternsServer(str);
				}
				if (functionName.equals("get_order"))
				{
					lastReceive=getLang(R.string.get_order);
					receiveOrderClient(str);
				}
				if (functionName.equals("get_pos"))
				{
					lastReceive=getLang(R.string.get_bills);
					receivePosClient(str);
				}
				if (functionName.equals("get_all_table_pos"))
				{
					lastReceive=getLang(R.string.get_bills);
					receiveAllPosClient(str,false);
				}
				if (functionName.equals("get_all_show_pos"))
				{
					lastReceive=getLang(R.string.get_bills);
					receiveAllPosClient(str,true);
				}
				if (functionName.equals("send_order"))
				{
					lastReceive=getLang(R.string.send_order);
					sendOrderOK(str);
				}
				if (functionName.equals("send_pos"))
				{
					lastReceive=getLang(R.string.send_bills);
					sendPosOK(str);
				}
				if (functionName.equals("part"))
				{
					lastReceive=getLang(R.string.order);
					receiveOrdersPart(str);
				}
		}
		catch (Exception e)
		{
			Global.addError("207", e);
		}
	}
	
	/**
	 * The payload is not read. The reply only closes the send dialog and ends the order on the POS
	 * screen, on the UI thread.
	 */
	private void sendOrderOK(String str)
	{
		try
		{
			runOnUiThread(new Runnable( ) 
			{
				@Override
				public void run() 
				{
					if (Global.posBase!=null){Global.posBase.closeDialogSend();Global.posBase.endReceiveOrder();}
				}
			});
			
		}
		catch(Exception e)
		{
			Global.addError("208", e);
		}
	}
	
	private void sendPosOK(String str)
	{
		try
		{
			// The first field is either 'ok', which ends the order, or any other value, which is
			// passed to clickGetRecord together with -1.
			int index=str.indexOf(";");
			final String hold=str.substring(0,index).trim();
			Global.addMes("sendPosOK: "+ hold);
			
			runOnUiThread(new Runnable( ) 
			{
				@Override
				public void run() 
				{
					if (Global.posBase!=null){Global.posBase.closeDialogSend();
						if (hold.equals("ok")){Global.posBase.endReceiveOrder();}else{Global.posBase.clickGetRecord(-1,hold);}
				}}
			});
			
		}
		catch(Exception e)
		{
			Global.addError("208", e);
		}
	}	
		
		/**
		 * Expects a header 'orderGuid,number,numberDay,date,tableGuid,;' followed by
		 * ';'-terminated items. Each field is cut at the next ',', so the last field read in every
		 * group needs a trailing comma; otherwise indexOf returns -1 and substring throws.
		 */
		private void receiveOrdersPart(String str)
		{
			try 
			{
				String itemOrder="";
				int index=str.indexOf(";");
				itemOrder=str.substring(0,index).trim();
				str=str.substring(index+1,str.length());
				
				index=itemOrder.indexOf(",");
				String orderG=itemOrder.substring(0,index).trim();
				itemOrder=itemOrder.substring(index+1,itemOrder.length());
				
				index=itemOrder.indexOf(",");
				int number=ArbConvert.StrToInt(itemOrder.substring(0,index).trim());
				itemOrder=itemOrder.substring(index+1,itemOrder.length());
				
				index=itemOrder.indexOf(",");
				int numberDay=ArbConvert.StrToInt(itemOrder.substring(0,index).trim());
				itemOrder=itemOrder.substring(index+1,itemOrder.length());
				
				index=itemOrder.indexOf(",");
				String date=itemOrder.substring(0,index).trim();
				itemOrder=itemOrder.substring(index+1,itemOrder.length());
				// The single date string fills both the Date and the DateTime columns.
				String dateTime=date;
				
				index=itemOrder.indexOf(",");
				String tableGUID=itemOrder.substring(0,index).trim();
				String notes="";
				// A new local GUID becomes the row's GUID, and the server's order GUID goes into
				// the OrderGUID column, following the column list below.
				String orderGUID=Global.newGuid();
				String strSql=
						" insert into Orders "+
						" (Number, NumberDay, Date, DateTime, TableGUID, Notes, OrderGUID, GUID, ModifiedDate) "+
						" values "+
						" (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				ArbDbStatement dbOrder = Global.con.compileStatement(strSql);
				// Parameter positions follow the column list in strSql, so a new column must be
				// added in both places in the same order.
				int index1=1;
				dbOrder.bindInt(index1,number);index1++;
				dbOrder.bindInt(index1,numberDay);index1++;
				dbOrder.bindDate(index1,date);index1++;
				dbOrder.bindDateTime(index1,dateTime);index1++;
				dbOrder.bindGuid(index1,tableGUID);index1++;
				dbOrder.bindStr(index1,notes);index1++;
				dbOrder.bindGuid(index1,orderG);index1++;
				dbOrder.bindGuid(index1,orderGUID);index1++;
				dbOrder.bindDateTime(index1,Global.getDateTimeNow());
				
				dbOrder.executeInsert();
				
				//insert into OrderItems
				number=0;
				// Item numbers restart at 1 for every received order, and NumberOrder is fixed at
				// 1.
				int numberOrder=1;
				strSql=
						" insert into OrderItems "+
						" (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, ParentGUID) "+
						" values "+
						" (?, ?, ?, ?, ?, ?, ?, ?) ";
				
				// Loops while a ';' remains past position 0. For example,
				// 'x,m1,2,5.5,note,;x,m2,1,3,,;' gives two items: m1 with qty 2, price 5.5, notes
				// 'note', and m2 with qty 1, price 3, empty notes.
				while(str.indexOf(";")>0)
				{
					index=str.indexOf(";");
					itemOrder=str.substring(0,index).trim();
					str=str.substring(index+1,str.length());
					
					// The first field of each item is skipped.
					index=itemOrder.indexOf(",");
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					index=itemOrder.indexOf(",");
					String matGuid=itemOrder.substring(0,index).trim();
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					index=itemOrder.indexOf(",");
					double qty=ArbConvert.StrToDouble(itemOrder.substring(0,index).trim());
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					index=itemOrder.indexOf(",");
					double price=ArbConvert.StrToDouble(itemOrder.substring(0,index).trim());
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					index=itemOrder.indexOf(",");
					// Notes are URL-decoded as UTF-8; a raw ',' or ';' inside them would break the
					// field split, so they have to arrive encoded.
					notes=URLDecoder.decode(itemOrder.substring(0,index).trim(), "UTF-8");
					
						ArbDbStatement db = Global.con.compileStatement(strSql);
						number++;
						db.bindInt(1,number);
						db.bindInt(2,numberOrder);
						db.bindGuid(3,Global.newGuid());
						db.bindGuid(4,matGuid);
						db.bindDouble(5,price);
						db.bindDouble(6,qty);
						db.bindStr(7,notes);
						// Each item points at the new local order row through ParentGUID.
						db.bindGuid(8,orderGUID);
						db.executeInsert();
				}
				runOnUiThread(new Runnable( ) 
				{
					@Override
					public void run() 
					{
						if (Global.posBase!=null){Global.posBase.reloadAdapter();}
					}
				});

				
			}
		catch(Exception e)
		{
			Global.addError("134", e);
		}
	}
	
	/**
	 * The message is 'TableName;content'. Everything after the first ';' is handed to
	 * Excel.importFile for that table.
	 */
	private void importSyncClient(String data)
	{
		try
		{
			int index=data.indexOf(";");
			String tableName=data.substring(0,index).trim();
			String file=data.substring(index+1,data.length());
			
			Excel excel=new Excel("",true);
			excel.importFile(tableName, file);
			// Resetting indexSync restarts the quiet-period count in timerSync. Groups sets -100,
			// so 110 more one-second ticks pass before reloadBranch; Materials sets 0, which
			// leaves 10 ticks. Other tables leave the count running.
			if (tableName.equals("Groups")){indexSync=-100;}
			else if (tableName.equals("Materials")){indexSync=0;}
		}
		catch(Exception e)
		{
			Global.addError("209", e);
		}
	}	
	
	public void deletePosClient(String guid)
	{
		// Goes through the two-argument sendClient, for example guid g1 becomes 'delete_pos;g1;'.
		sendClient("delete_pos",guid);
	}
	
	public void deleteFinalPosClient(String guid)
	{
		sendClient("delete_final_pos",guid);
	}
	public void deleteOrderPart(String guid,int numberDay)
	{
		try{
			// The text already starts with 'part;' and is wrapped again by sendClient(name,data).
			// For example, guid g and numberDay 5 go out as 'part;part;g,5,;;'.
			String send="part;";
			send+=guid+",";
			send+=Integer.toString(numberDay)+",";
			send+=";";
			sendClient("part",send);
		}
		catch (Exception e)
		{
			Global.addError("515", e);
		}
	}
	
			
	/**
	 * The first field of the reply decides the outcome: 'no' and the all-zero GUID each show a
	 * message and return to showLogin on the UI thread, and any other value is taken as the user
	 * GUID.
	 */
	private void loginHostClient(final String data)
	{
			try
			{
				int index=data.indexOf(";");
				String guid=data.substring(0,index).trim();
				if (guid.equals("no"))
				{
					showMes(R.string.meg_waiter_another_device);
					runOnUiThread(new Runnable( ) 
					{
						@Override
						public void run() 
						{
							showLogin();
						}
					});
				}
				else if (guid.equals("00000000-0000-0000-0000-000000000000"))
				{
					showMes(R.string.meg_sure_password);
					runOnUiThread(new Runnable( ) 
					{
						@Override
						public void run() 
						{
							showLogin();
						}
					});
				}
				else if (!guid.equals("00000000-0000-0000-0000-000000000000"))
				{
				// All login state is set on the UI thread: the user GUID, isContact (which lets
				// checked sends through) and the login time shown in the info dialog.
				runOnUiThread(new Runnable( ) 
				{
					@Override
					public void run() 
					{
						ArbDbGlobal.userGUID=guid;

						isContact=true;
						dateLogin=Global.getDateTimeNow();
						showMes(R.string.meg_successfully_server);
						// The user is set with the saved login name and with admin set to true.
						setUser(guid, nameHost, true);
						// When auto-sync is on, the sync request is sent right after a successful
						// login.
						if (Setting.isAutoSync)
						{
							lastSend=getLang(R.string.sync);
							reloadSync();
						}
					}
				});
				}
			}
			catch (Exception e)
			{
				Global.addError("210", e);
			}
	}
	
	private void receivePatternsServer(String data)
	{
		try
		{
			int index=data.indexOf(";");
			
			// Stores the first field as the server's POS pattern GUID in
			// Setting.posPatternsServer.
			String guid=data.substring(0,index).trim();
			Setting.posPatternsServer=guid;
		}
		catch (Exception e)
		{
			Global.addError("134", e);
		}
	}
	
	/**
	 * Does nothing unless a POS screen is open. The header is 'skipped,customerGuid,notes,;', and
	 * it is followed by items 'materialGuid,qty,price,notes,;'.
	 */
	private void receiveOrderClient(final String data)
	{
		if (Global.posBase!=null)
		{
			try
			{
				int index=data.indexOf(";");
				String holdCustomer=data.substring(0,index).trim();
				String holdOrder=data.substring(index+1,data.length());
				index=holdCustomer.indexOf(",");
				holdCustomer=holdCustomer.substring(index+1,holdCustomer.length());
				index=holdCustomer.indexOf(",");
				final String customerGuid=holdCustomer.substring(0,index).trim();
				holdCustomer=holdCustomer.substring(index+1,holdCustomer.length());
				index=holdCustomer.indexOf(",");
				final String notes1=URLDecoder.decode(holdCustomer.substring(0,index).trim(), "UTF-8");
				
				runOnUiThread(new Runnable( ) 
				{
					@Override
					public void run() 
					{
						Global.posBase.setInfo(customerGuid, notes1);
					}
				});
				
				// Runs on the reader thread, unlike setInfo above, which is posted to the UI
				// thread.
				Global.posBase.deleteHistory();
				
				// Items attach to the bill currently open on the POS screen, not to an id taken
				// from the message.
				String orderGUID=((PosBase)Global.posBase).currentGuid;
				int number=0;
				int numberOrder=1;
				
				String strSql=
						" insert into PosItems "+
						" (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Unity, Notes, ParentGUID) "+
						" values "+
						" (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				
				while(holdOrder.indexOf(";")>0)
				{
					index=holdOrder.indexOf(";");
					String itemOrder=holdOrder.substring(0,index).trim();
					holdOrder=holdOrder.substring(index+1,holdOrder.length());
					
					index=itemOrder.indexOf(",");
					String matGuid=itemOrder.substring(0,index).trim();
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					index=itemOrder.indexOf(",");
					double qty=ArbConvert.StrToDouble(itemOrder.substring(0,index).trim());
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					index=itemOrder.indexOf(",");
					double price=ArbConvert.StrToDouble(itemOrder.substring(0,index).trim());
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					index=itemOrder.indexOf(",");
					String notes=URLDecoder.decode(itemOrder.substring(0,index).trim(), "UTF-8");
					itemOrder=itemOrder.substring(index+1,itemOrder.length());
					
					ArbDbStatement db = Global.con.compileStatement(strSql);
					number++;
					int indexStatement=1;
					db.bindInt(indexStatement,number);indexStatement++;
					db.bindInt(indexStatement,numberOrder);indexStatement++;
					db.bindGuid(indexStatement,Global.newGuid());indexStatement++;
					db.bindGuid(indexStatement,matGuid);indexStatement++;
					db.bindDouble(indexStatement,price);indexStatement++;
					db.bindDouble(indexStatement,qty);indexStatement++;
					// The Unity column is always 0 for these rows.
					db.bindDouble(indexStatement,0);indexStatement++;
					db.bindStr(indexStatement,notes);indexStatement++;
					db.bindGuid(indexStatement,orderGUID);
					db.executeInsert();
				}
			}
			catch(Exception e)
			{
				Global.addError("134", e);
			}
			// The refresh runs even when parsing fails partway, so rows inserted before the error
			// still show.
			runOnUiThread(new Runnable( ) 
			{
				@Override
				public void run() 
				{
					if (Global.posBase!=null){Global.posBase.reloadDetails(true);Global.posBase.reloadTotal();}
				}
			});
			
		}
	}
	
	/**
	 * Replaces one bill. It parses 19 header fields in a fixed order, ending with URL-encoded
	 * notes and a trailing comma, then deletes the local Pos row and PosItems with that GUID and
	 * inserts the bill and each item again.
	 */
	private void receivePosClient(final String data)
	{
			try
			{
				int index=data.indexOf(";");
				String holdOrder=data.substring(0,index).trim();
				String holdItems=data.substring(index+1,data.length());
				
				index=holdOrder.indexOf(",");
				int number=ArbConvert.StrToInt(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				int numberDay=ArbConvert.StrToInt(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				final String orderGUID=holdOrder.substring(0,index).trim();
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				String customerGuid=holdOrder.substring(0,index).trim();
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				int stateBill=ArbConvert.StrToInt(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				String hostGuid=holdOrder.substring(0,index).trim();
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				String tableGuid=holdOrder.substring(0,index).trim();
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double total=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double totalNet=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double disc=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double discCelsius=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double extra=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double extraCelsius=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double tax=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				double taxCelsius=ArbConvert.StrToDouble(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				int typeBill=ArbConvert.StrToInt(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				int payType=ArbConvert.StrToInt(holdOrder.substring(0,index));
				holdOrder=holdOrder.substring(index+1,holdOrder.length());
				
				index=holdOrder.indexOf(",");
				String posPatternsGUID=holdOrder.substring(0,index).trim();
				holdOrder=holdOrder.substring(index+1,holdOrder.length());

				index=holdOrder.indexOf(",");
				String notes=URLDecoder.decode(holdOrder.substring(0,index).trim(), "UTF-8");
				
				Global.addMes("receivePosClient: "+orderGUID);
				// When the bill GUID is the all-zero GUID, nothing is written and the send dialog
				// is not closed.
				if (!orderGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					// Old rows are removed first so the following inserts do not duplicate the
					// bill; executeInsert is used here to run the delete statements.
					ArbDbStatement dbDelete = Global.con.compileStatement("delete from Pos where GUID = ?");
					dbDelete.bindGuid(1,orderGUID);
					dbDelete.executeInsert();
					dbDelete = Global.con.compileStatement("delete from PosItems where ParentGUID = ?");
					dbDelete.bindGuid(1,orderGUID);
					dbDelete.executeInsert();
					
					// Date, DateTime and DeliveryDate come from the local clock, not from the
					// message.
					String date=Global.getDateNow();
					String dateTime=Global.getDateTimeNow();
					String deliveryDate=Global.getDateTimeNow();
					
					String strSql=
							" insert into Pos "+
							" (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate "+
							", Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, Notes, PosPatternsGUID, PayType, IsExport, ExportGUID, ModifiedDate, UserGUID) "+
							" values "+
							" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"+
							", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					
					// 27 parameters are bound in column order. Printer and IsExport are 0, and
					// ExportGUID and UserGUID get the all-zero GUID.
					ArbDbStatement db = Global.con.compileStatement(strSql);
					int indx=1;
					db.bindInt(indx,number);indx++;
					db.bindInt(indx,numberDay);indx++;
					db.bindGuid(indx,orderGUID);indx++;
					db.bindGuid(indx,customerGuid);indx++;
					db.bindInt(indx,stateBill);indx++;
					db.bindGuid(indx,hostGuid);indx++;
					db.bindGuid(indx,tableGuid);indx++;
					db.bindDate(indx,date);indx++;
					db.bindDateTime(indx,dateTime);indx++;
					db.bindDateTime(indx,deliveryDate);indx++;
					
					db.bindDouble(indx,total);indx++;
					db.bindDouble(indx,totalNet);indx++;
					db.bindDouble(indx,disc);indx++;
					db.bindDouble(indx,discCelsius);indx++;
					db.bindDouble(indx,extra);indx++;
					db.bindDouble(indx,extraCelsius);indx++;
					db.bindDouble(indx,tax);indx++;
					db.bindDouble(indx,taxCelsius);indx++;
					db.bindInt(indx,0);indx++;
					db.bindInt(indx,typeBill);indx++;
					
					db.bindStr(indx,notes);indx++;
					db.bindGuid(indx,posPatternsGUID);indx++;
					db.bindInt(indx,payType);indx++;
					db.bindInt(indx,0);indx++;
					db.bindGuid(indx,"00000000-0000-0000-0000-000000000000");indx++;
					db.bindDateTime(indx,Global.getDateTimeNow());indx++;
					db.bindGuid(indx,"00000000-0000-0000-0000-000000000000");
					db.executeInsert();
					
					//fill PosItems
					
					String strSql1=
							" insert into PosItems "+
							" (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Unity, Notes, Printer, ParentGUID) "+
							" values "+
							" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
					
					// Each item is
					// 'number,numberOrder,guid,materialGuid,qty,price,unity,notes,printer,;'. The
					// item keeps its own GUID, and number is reused after the header row has
					// already been inserted.
					while(holdItems.indexOf(";")>0)
					{
						int index1=holdItems.indexOf(";");
						String item=holdItems.substring(0,index1).trim();
						holdItems=holdItems.substring(index1+1,holdItems.length());
						
						index1=item.indexOf(",");
						number=ArbConvert.StrToInt(item.substring(0,index1));
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						int numberOrder=ArbConvert.StrToInt(item.substring(0,index1));
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						String guid=item.substring(0,index1).trim();
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						String matGuid=item.substring(0,index1).trim();
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						double qty=ArbConvert.StrToDouble(item.substring(0,index1).trim());
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						double price=ArbConvert.StrToDouble(item.substring(0,index1).trim());
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						int unity=ArbConvert.StrToInt(item.substring(0,index1).trim());
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						notes=URLDecoder.decode(item.substring(0,index1).trim(), "UTF-8");
						item=item.substring(index1+1,item.length());
						
						index1=item.indexOf(",");
						int printer=ArbConvert.StrToInt(item.substring(0,index1).trim());
						
						db = Global.con.compileStatement(strSql1);
						int indx1=1;
						db.bindInt(indx1,number);indx1++;
						db.bindInt(indx1,numberOrder);indx1++;
						db.bindGuid(indx1,guid);indx1++;
						db.bindGuid(indx1,matGuid);indx1++;
						db.bindDouble(indx1,price);indx1++;
						db.bindDouble(indx1,qty);indx1++;
						db.bindDouble(indx1,unity);indx1++;
						db.bindStr(indx1,notes);indx1++;
						db.bindInt(indx1,1);indx1++;
						db.bindGuid(indx1,orderGUID);
						db.executeInsert();
						}
					
					// Loads the replaced bill onto the POS screen and then closes the send dialog.
					runOnUiThread(new Runnable( ) 
					{
						@Override
						public void run() 
						{
							if (Global.posBase!=null){
							Global.posBase.getRecord(orderGUID);
							
							Global.posBase.closeDialogSend();
							}
						}
					});
				}
			}
			catch (Exception e)
			{
				Global.addError("134", e);
			}
	}
	
	/**
	 * Replaces the whole local Pos table with the list from the server. Each record is
	 * 'guid,number,numberDay,date,stateBill,tableGuid,posPatternsGuid,;' and is stamped with the
	 * local Global.userGUID and IsExport 0.
	 */
	private void receiveAllPosClient(String data,final boolean isShow)
	{
			try
			{
				// The table is emptied before parsing, so a parse error leaves only the records
				// read up to that point.
				Global.con.execute("delete from Pos");
				
				String strSql=
						" insert into Pos "+
						" (GUID, Number, NumberDay, Date, StateBill, TableGUID, PosPatternsGUID, UserGUID, IsExport) "+
						" values "+
						" (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				
				while(data.indexOf(";")>0)
				{
					int index=data.indexOf(";");
					String dataItem=data.substring(0,index).trim();
					data=data.substring(index+1,data.length());
					
					index=dataItem.indexOf(",");
					String guid=dataItem.substring(0,index).trim();
					dataItem=dataItem.substring(index+1,dataItem.length());
					
					index=dataItem.indexOf(",");
					int number=ArbConvert.StrToInt(dataItem.substring(0,index).trim());
					dataItem=dataItem.substring(index+1,dataItem.length());
					
					index=dataItem.indexOf(",");
					int numberDay=ArbConvert.StrToInt(dataItem.substring(0,index).trim());
					dataItem=dataItem.substring(index+1,dataItem.length());
					
					index=dataItem.indexOf(",");
					String datePos=dataItem.substring(0,index).trim();
					dataItem=dataItem.substring(index+1,dataItem.length());
					
					index=dataItem.indexOf(",");
					int stateBill=ArbConvert.StrToInt(dataItem.substring(0,index).trim());
					dataItem=dataItem.substring(index+1,dataItem.length());
					
					index=dataItem.indexOf(",");
					String tableGUID=dataItem.substring(0,index).trim();
					dataItem=dataItem.substring(index+1,dataItem.length());
					
					index=dataItem.indexOf(",");
					String posPatternsGUID=dataItem.substring(0,index).trim();
					
					ArbDbStatement db = Global.con.compileStatement(strSql);
					int index1=1;
					db.bindGuid(index1,guid);index1++;
					db.bindInt(index1,number);index1++;
					db.bindInt(index1,numberDay);index1++;
					db.bindDate(index1,datePos);index1++;
					db.bindInt(index1,stateBill);index1++;
					db.bindGuid(index1,tableGUID);index1++;
					db.bindGuid(index1,posPatternsGUID);index1++;
					db.bindGuid(index1,Global.userGUID);index1++;
					db.bindInt(index1,0);
					db.executeInsert();
				}
			}
			catch(Exception e)
			{
				Global.addError("134", e);
			}
			
			// Only the show variant closes the send dialog and opens the search dialog; the table
			// variant only rewrites the rows.
			if (isShow)
			{
				runOnUiThread(new Runnable( ) 
				{
					@Override
					public void run() 
					{
						if (Global.posBase!=null){
							Global.posBase.closeDialogSend();
							Global.posBase.dialogSearch("");
						}
					}
				});
			}
	}
	
	/**
	 * The data is appended after the command name as it is, so the caller supplies its own field
	 * terminators.
	 */
	public boolean sendOrderClient(String data) 
	{
		lastSend=getLang(R.string.send_order);
		return sendClient("send_order;"+data);
	}
	
	public boolean sendPosClient(String data) 
	{
		lastSend=getLang(R.string.send_order);
		return sendClient("send_pos;"+data);
	}
	
	

	public boolean sendPrintBillClient(String guidPos,boolean closeBill) 
	{
		lastSend=getLang(R.string.send_order);
		// closeBill picks the print_bill_close command over print_bill.
		if (closeBill)
		{return sendClient("print_bill_close;"+guidPos);}
		else{return sendClient("print_bill;"+guidPos);}
	}
	
	public boolean sendPrintOrdersClient(String guidPos) 
	{
		lastSend=getLang(R.string.send_order);
		return sendClient("print_order;"+guidPos);
	}
	
	/**
	 * Sends the same print_order command as sendPrintOrdersClient; only the label stored in
	 * lastSend differs.
	 */
	public boolean printOrderClient(String guidPos)
	{
		lastSend=getLang(R.string.print_orders);
		return sendClient("print_order;"+guidPos);
	}
	
	public boolean getOrderClient(String tableGuid)
	{
		lastSend=getLang(R.string.get_order);
		return sendClient("get_order;"+tableGuid+";");
	}
	
	public boolean getPosClient(String tableGuid)
	{
		lastSend=getLang(R.string.get_order);
		return sendClient("get_pos;"+tableGuid+";");
	}
	
	public boolean getAllPosClient(String posPatternsGUID,boolean isTable)
	{
		lastSend=getLang(R.string.get_bills);
		// isTable picks get_all_table_pos, whose reply only rewrites Pos, over get_all_show_pos,
		// whose reply also opens the search dialog.
		if (isTable){return sendClient("get_all_table_pos;"+posPatternsGUID+";");}
		else{return sendClient("get_all_show_pos;"+posPatternsGUID+";");}
	}
	
	public boolean openCashDrawer()
	{
		lastSend=getLang(R.string.open_cash_drawer);
		return sendClient("open_cash_drawer;00000000-0000-0000-0000-000000000000;");
	}
	
	/**
	 * Builds 'name;data;', for example ('delete_pos','g1') sends 'delete_pos;g1;'.
	 */
	private boolean sendClient(String functionName,String data)
	{
		return sendClient(functionName+";"+data+";");
	}
	
	public boolean sendRefresh()
	{
		return sendClient("refresh;");
	}
	
	/**
	 * The default path writes only while a login is active.
	 */
	private boolean sendClient(String data)
	{
		return sendClient(data,true);
	}
	
	/**
	 * Returns true only when the bytes were written. With the contact check on and no active
	 * login, nothing is sent: a reconnect with the saved credentials starts and false is returned,
	 * so the caller has to send again after login.
	 */
	private boolean sendClient(String data,boolean isCheckContact)
	{
		boolean isSend=false;
		try
		{
			if (isCheckContact)
			{
				if (!isContact)
				{
					showMes(R.string.meg_connect_again);
					openClient(nameHost,passHost);
				}
				else
				{
					// The frame is start marker + data + end marker + newline, which is the same
					// framing the reader thread parses; the newline ends the line for readLine.
					String msg="#$%^&@*!";
					msg+=data;
					msg+="#^&$#@*!";
					msg+="\n";
					
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					byte[] buf=msg.getBytes("UTF-8");
					
					out.write(buf,0,buf.length);
					isSend=true;
				}
			}
			else
			{
				{
					// In this class only openClient uses this unchecked path, for the login
					// request sent before isContact is set.
					String msg="#$%^&@*!";
					msg+=data;
					msg+="#^&$#@*!";
					msg+="\n";
					
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					byte[] buf=msg.getBytes("UTF-8");
					
					out.write(buf,0,buf.length);
					isSend=true;
				}
			}
		} 
		catch (Exception e1) 
		{
			// A failed write closes the socket and returns false.
			closeClient();
       		Global.addError("128", e1);
		}
		return isSend;
	}

       @Override
       public void clickSocket()
       {
   		super.clickSocket();
      		try
             {
      			// In sync mode, after the parent's handling, shows the server address, port, login
      			// time and the last sent and received labels in a dialog.
      			if(Global.isAppSync())
             	{
                     final Dialog dialog= new Dialog(ClientActivity.this);
 		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		dialog.setContentView(R.layout.client_info);
 		
 		Global.setLayoutLang(dialog, R.id.layout_main);
			Global.setColorLayout(null, dialog, R.id.layout_main, true);
  	
      			TextView textTitle =(TextView)dialog.findViewById(R.id.textTitle);
      	        textTitle.setText(getLang(R.string.information));
                TextView textServer =(TextView)dialog.findViewById(R.id.textServer);
                textServer.setText(Setting.server);
                
                TextView textPort =(TextView)dialog.findViewById(R.id.textPort);
                textPort.setText(Integer.toString(Setting.portClient));
                
                TextView textLogin =(TextView)dialog.findViewById(R.id.textLogin);
                textLogin.setText(dateLogin);
                
                TextView textSend =(TextView)dialog.findViewById(R.id.textSend);
                textSend.setText(lastSend);
                
                TextView textReceive =(TextView)dialog.findViewById(R.id.textReceive);
                textReceive.setText(lastReceive);
 		
      	        Button buttonOK = (Button)dialog.findViewById(R.id.buttonOK);
      	        buttonOK.setOnClickListener(new View.OnClickListener()
                {
  					@Override
  					public void onClick(View v)
  					{
  						dialog.dismiss();
  					}
      	        });
      	        
      	        dialog.setCanceledOnTouchOutside(true);
      	        dialog.show();
             	}
             }
             catch (Exception e)
             {
            	 Global.addError("213", e);
             }
       }

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		try
		{
			if(Global.isAppSync())
			{
				// Closing the socket here makes the reader thread leave through its catch.
				if(socket!=null){socket.close();}
			}
		}
		catch (Exception e)
		{
			Global.addError("214", e);
		}
	}

	/**
	 * Tick counter for timerSync, raised once per second. importSyncClient resets it while sync
	 * data keeps arriving, and the sync finishes when it reaches 10.
	 */
	public int indexSync=0;
	/**
	 * Wait dialog opened by reloadSync and closed when timerSync finishes.
	 */
	private ProgressDialog dialogSync;
	
	/**
	 * Each call schedules one tick one second later on a fresh Timer. The tick is posted through a
	 * Handler bound to the calling thread, so indexSync is only changed there.
	 */
	public void timerSync()
	{
		
		final Handler handler = new Handler();
		final Timer timerSync = new Timer();
		final TimerTask testing=new TimerTask()
		{
			@Override
			public void run()
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Starting from 0 with no resets, this takes 10 ticks, about ten seconds,
						// before reloadBranch runs and the dialog closes.
						indexSync++;
						// keep polling each second until the sync has been quiet long enough
						if (indexSync<10)
							{timerSync();}
						else
						{
							reloadBranch();
							if (dialogSync!=null&&dialogSync.isShowing()){dialogSync.dismiss();}
						}
					}
				});
				// Each Timer serves one tick and is cancelled after posting; the next tick uses a
				// new Timer.
				timerSync.cancel();
			}
		};

		timerSync.schedule(testing, 1000);
	}
	public void reloadBranch()
	{
		// Only in Branch mode, and it calls Global.act.startPart on the UI thread.
		if (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Branch)
		{
			runOnUiThread(new Runnable( ) 
			{
				@Override
				public void run() 
				{
					Global.act.startPart();
				}
			});
		}
	}
	
	/**
	 * Opens the wait dialog, resets indexSync, starts the tick timer on the UI thread, and then
	 * sends the sync request; the server's 'sync' replies are handled by importSyncClient.
	 */
	public void reloadSync()
	{
		{
			runOnUiThread(new Runnable( ) 
			{
				@Override
				public void run() 
				{
					dialogSync = ProgressDialog.show(ClientActivity.this, "", getLang(R.string.sync_please_wait), true);
					
					indexSync=0;
					timerSync();
				}
			});
			// Branch mode asks with 'syncall;all;' and other modes with 'sync;all;'.
			if (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Branch){sendClient("syncall","all");}
			else
			{sendClient("sync","all");}
		}
	}

}
