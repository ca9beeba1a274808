/*
 * Shows up to 1000 database records as a grid of boxes inside a list, where each list line holds
 * columnCount boxes. The constructor runs the query once and fills the row array, one entry per
 * record with its text, colour and stored image. It then pads the array with null cells so the
 * last line is full, and sets rowCount to the number of lines. getView maps a line position to a
 * run of flat indices, and setBoxInfo draws each box from its entry. Box taps store the flat index
 * in indexSelect, call the clickCell or clickLongCell hook, then redraw so the selection colour
 * moves.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbImage;

//##############################################################################################################
public class ArbDbBoxAdapter extends ArbDbAdapter {
//##############################################################################################################
//==============================================================================================================

public int colorDefault=0xffeeeeee;
/**
 * Flat index into row of the selected box; the constructor sets it to -1, which matches no box.
 */
public int indexSelect=0;
/**
 * Boxes per list line; getView only binds the first ten, and any value of zero or less becomes 1.
 */
public int columnCount=4;
/**
 * Number of real records loaded, not counting the null padding cells.
 */
public int rowCountFull=0;
public int selectColor=0;
/**
 * Image resource shown when a record has no bitmap; 0 hides the image view instead.
 */
public int imageID=0;
/**
 * Layout inflated once per box, supplying linearLayout, textName and imageView.
 */
public int rowID=R.layout.arb_db_row;
/**
 * Layout for one list line, with slots linearLayout1..10 and linearLayoutIn1..10 that receive the
 * boxes.
 */
public int boxID=R.layout.arb_box_db;
/**
 * When true, a record's bitmap becomes the box background, and the colour and selection painting
 * is skipped.
 */
public boolean isBackground=false;
private boolean isShowCode=true;
/**
 * Source of the layout inflater when no dialog is given.
 */
public ArbDbStyleActivity act;

//==============================================================================================================
public void startSetting(){
}
//==============================================================================================================
public ArbDbBoxAdapter(ArbDbStyleActivity act, Dialog dlg, ArbDbSQL db, String cmd, boolean showCode, String table, String root){

    // Runs first, so a subclass override can change columnCount, rowID, boxID or the other public
    // settings before they are used.
    startSetting();

    boolean isHold=false;
    // The query text must alias a column "as Hold" or "as Color" for those columns to be read; a
    // match at index 0 does not count.
    if(cmd.indexOf("as Hold")>0){ isHold=true; }
    boolean isColor=false;
    if(cmd.indexOf("as Color")>0){ isColor=true; }

    if(columnCount<=0){ columnCount=1; }

    this.act=act;
    this.dlg=dlg;
    this.isShowCode=showCode;

    int i;
    try{
        selectColor=ArbDbGlobal.getRowSelectColor();
        indexSelect=-1;
        ArbDbCursor c=null;
        try{
        // A limit clause is appended, so cmd must be a statement that accepts one at its end.
        c=db.rawQuery(cmd+" limit 1000 ");
        // The array gets columnCount spare slots so the padding loop below has room; at this point
        // rowCount holds an array size, not a line count.
        rowCount=c.getCountRow()+ columnCount;
        row=new ArbDbGlobal.ArRow[rowCount];
        i=-1;
        // Stays white for every record unless the query supplies a Color column.
        int color=0xffffffff;
        c.moveToFirst();
        while(!c.isAfterLast()){
            String id=c.getGuid("GUID");
            int num=c.getInt("Number");
            String code="";
            if(isShowCode){ code=c.getStr("Code");}
            String name=c.getStr("Name");
            if(isColor){ color=c.getInt("Color"); }

            if(root.equals("Date")){ name= ArbDbFormat.date(name); }

            i++;
            row[i]=new ArbDbGlobal.ArRow();
            row[i].setRow(num,code,name,id);
            if(isHold){ row[i].setHold(c.getStr("Hold")); }

            row[i].bmp=ArbImage.loadImage(ArbDbGlobal.activity,table,row[i].getGuid());
            row[i].color=color;
            // Records the real count even if a later record throws.
            rowCountFull=i+1;
            c.moveToNext();
        }
    }finally{
        if(c!=null){ c.close(); }
    }
    }catch(Exception e){ ArbDbGlobal.addError("0056",e); rowCount=0; return;}
    try{
    // pad the last line of boxes with empty cells
    i++;
    rowCount=i/ columnCount;
    if(rowCount* columnCount<i){ rowCount++; }
    for(;rowCount* columnCount>i;){ row[i]=null; i++; }
    }catch(Exception e){ ArbDbGlobal.addError("0027",e); }
    // Called only after the row array has been filled and padded.
    setStartSetting();
    if(rowCount<1){ rowCount=0;}
}
//==============================================================================================================
public int getCount() {
    // Number of list lines, not of records.
    return rowCount;
}
//==============================================================================================================
public Object getItem(int position){
    return position;
}
//==============================================================================================================
public long getItemId(int position) {
    return position;
}
//==============================================================================================================
public class BoxAds{
    public LinearLayout linearLayout;
    public LinearLayout linearBorder;
    public LinearLayout linearIn;
    public TextView textName;
    public ImageView imageView;
}
//==============================================================================================================
private class RowAds{
    BoxAds ads1;
    BoxAds ads2;
    BoxAds ads3;
    BoxAds ads4;
    BoxAds ads5;
    BoxAds ads6;
    BoxAds ads7;
    BoxAds ads8;
    BoxAds ads9;
    BoxAds ads10;
}

//==============================================================================================================
public BoxAds getBoxAds(){
    try{
        BoxAds ads=new BoxAds();
        LayoutInflater inflater = null;
        // Uses the dialog's inflater when the adapter lives in a dialog, otherwise the activity's.
        if(dlg!=null){ inflater=dlg.getLayoutInflater(); }else{ inflater = act.getLayoutInflater(); }
        View rowView;
        rowView = inflater.inflate(rowID, null);
        ads.linearLayout=(LinearLayout) rowView.findViewById(R.id.linearLayout);
        ads.textName=(TextView) rowView.findViewById(R.id.textName);
        ArbDbGlobal.setSizeTextView(ads.textName);
        ads.imageView=(ImageView) rowView.findViewById(R.id.imageView);
        return ads;
    }catch(Exception e){ ArbDbGlobal.addError("0107",e); }
    // Returned only when inflating or a lookup throws.
    return null;
}
//==============================================================================================================
public void setBoxInfo(BoxAds ads, ArbDbGlobal.ArRow rw, int index){

    // Any exception is swallowed, so a failure leaves the box partly drawn.
    try {
        if (rw != null) {
            if(isShowCode){
                // When both code and name are present, the code goes above the name on two lines;
                // with only a code, just the code is shown; otherwise just the name.
                if (!rw.getCode().equals("") && !rw.getName().equals("") && isShowCode) {
                    ads.textName.setText(rw.getCode() + "\n" + rw.getName());
                } else if (!rw.getCode().equals("") && isShowCode) {
                    ads.textName.setText(rw.getCode());
                } else {
                    ads.textName.setText(rw.getName());
                }

            }else{
                ads.textName.setText(rw.getNameHold());
            }

            // The flat index in the tag is what the click listeners pass to setBox and setBoxLong.
            ads.linearLayout.setTag(index);
            ads.linearLayout.setOnClickListener(new box_click());
            ads.linearLayout.setOnLongClickListener(new box_long_click());
            // In the non-background branch this resource is then replaced by the plain colours set
            // below.
            ads.linearLayout.setBackgroundResource(R.drawable.arb_db_but_more);
            if(isBackground){
                if(rw.bmp!=null) {
                    BitmapDrawable drw = new BitmapDrawable(rw.bmp);
                    ads.linearLayout.setBackgroundDrawable(drw);
                }
            }else {
                if (rw.bmp != null) {
                    ads.imageView.setImageBitmap(rw.bmp);
                    ads.imageView.setVisibility(View.VISIBLE);
                } else {
                    if (imageID != 0) {
                        ads.imageView.setImageResource(imageID);
                    } else {
                        ads.imageView.setVisibility(View.GONE);
                    }
                }
                // The selected box gets selectColor on all three layers, and the others get their
                // record colour; the border stays light grey in both cases.
                if (indexSelect == index) {
                    ads.linearLayout.setBackgroundColor(selectColor);
                    ads.linearIn.setBackgroundColor(selectColor);
                    ads.textName.setBackgroundColor(selectColor);
                    ads.linearBorder.setBackgroundColor(0xffcccccc);
                } else {
                    ads.linearLayout.setBackgroundColor(rw.color);
                    ads.linearIn.setBackgroundColor(rw.color);
                    ads.textName.setBackgroundColor(rw.color);
                    ads.linearBorder.setBackgroundColor(0xffcccccc);
                }
            }

        }else{
            // Padding cell: it is blanked and given tag -1, so the range check in setBox ignores
            // taps on it.
            ads.textName.setText("");
            ads.textName.setBackgroundColor(colorDefault);
            if(imageID != 0){ ads.imageView.setImageResource(R.drawable.arb_db_row_clear); }else{ ads.imageView.setVisibility(View.GONE); }
            ads.linearLayout.setTag(-1);
            ads.linearLayout.setOnClickListener(new box_click());
            ads.linearLayout.setOnLongClickListener(new box_long_click());
            ads.linearLayout.setBackgroundColor(colorDefault);
            ads.linearBorder.setBackgroundColor(colorDefault);
            ads.linearIn.setBackgroundColor(colorDefault);
        }
    }catch(Exception e){ }
}
//==============================================================================================================
public class box_click implements View.OnClickListener {
    public void onClick(View v) {
        // The tag holds the flat index set by setBoxInfo.
        int index = (Integer) v.getTag();
        setBox(index);
    }
}
//==============================================================================================================
private class box_long_click implements View.OnLongClickListener {
    public boolean onLongClick(View v) {
        int index = (Integer) v.getTag();
        setBoxLong(index);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
//==============================================================================================================
public void clickCell(String id){
}
//==============================================================================================================
public void clickLongCell(String id){
}
//==============================================================================================================
public void setBox(int index){
    try {
        // Checks the index against the padded array length; padding cells carry -1 and never pass.
        // A null entry would throw at getGuid and be swallowed.
        if (index >= 0 && index < row.length) {
            indexSelect = index;
            clickCell(row[index].getGuid());
            // Rebinds every visible box so the selection colour moves to the new index.
            notifyDataSetChanged();
            setCurrentRow(row[index]);
        }
    }catch(Exception e){}
}
//==============================================================================================================
public void setBoxLong(int index){
    // Same order as setBox: store the selection, call the hook, redraw, then set the current row.
    try {
        if (index >= 0 && index < row.length) {
            indexSelect = index;
            clickLongCell(row[index].getGuid());
            notifyDataSetChanged();
            setCurrentRow(row[index]);
        }
    }catch(Exception e){}
}
//==============================================================================================================
public View getView(int position, View convertView, ViewGroup parent) {

    try {
        LayoutInflater inflater=null;
        if(dlg!=null){ inflater=dlg.getLayoutInflater(); }else{ inflater= act.getLayoutInflater(); }
        RowAds holder;
        // A new line view gets a box for each of the first columnCount slots. Each box's layout
        // goes into its inner slot, and the slot is made visible; higher slots keep their layout
        // default. A recycled view reuses the holder built for it, so columnCount must not change
        // while the list shows these views.
        if (convertView == null) {

            holder=new RowAds();
            convertView = inflater.inflate(boxID, null);

            holder.ads1=getBoxAds();
            holder.ads1.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout1);
            holder.ads1.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn1);
            holder.ads1.linearIn.addView(holder.ads1.linearLayout);

            if( columnCount>=2){
                holder.ads2=getBoxAds();
                holder.ads2.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout2);
                holder.ads2.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn2);
                holder.ads2.linearIn.addView(holder.ads2.linearLayout);
                convertView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
            }

            if( columnCount>=3){
                holder.ads3=getBoxAds();
                holder.ads3.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout3);
                holder.ads3.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn3);
                holder.ads3.linearIn.addView(holder.ads3.linearLayout);
                convertView.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
            }

            if( columnCount>=4){
                holder.ads4=getBoxAds();
                holder.ads4.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout4);
                holder.ads4.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn4);
                holder.ads4.linearIn.addView(holder.ads4.linearLayout);
                convertView.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
            }

            if( columnCount>=5){
                holder.ads5=getBoxAds();
                holder.ads5.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout5);
                holder.ads5.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn5);
                holder.ads5.linearIn.addView(holder.ads5.linearLayout);
                convertView.findViewById(R.id.linearLayout5).setVisibility(View.VISIBLE);
            }

            if( columnCount>=6){
                holder.ads6=getBoxAds();
                holder.ads6.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout6);
                holder.ads6.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn6);
                holder.ads6.linearIn.addView(holder.ads6.linearLayout);
                convertView.findViewById(R.id.linearLayout6).setVisibility(View.VISIBLE);
            }

            if( columnCount>=7){
                holder.ads7=getBoxAds();
                holder.ads7.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout7);
                holder.ads7.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn7);
                holder.ads7.linearIn.addView(holder.ads7.linearLayout);
                convertView.findViewById(R.id.linearLayout7).setVisibility(View.VISIBLE);
            }

            if( columnCount>=8){
                holder.ads8=getBoxAds();
                holder.ads8.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout8);
                holder.ads8.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn8);
                holder.ads8.linearIn.addView(holder.ads8.linearLayout);
                convertView.findViewById(R.id.linearLayout8).setVisibility(View.VISIBLE);
            }

            if( columnCount>=9){
                holder.ads9=getBoxAds();
                holder.ads9.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout9);
                holder.ads9.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn9);
                holder.ads9.linearIn.addView(holder.ads9.linearLayout);
                convertView.findViewById(R.id.linearLayout9).setVisibility(View.VISIBLE);
            }

            if( columnCount>=10){
                holder.ads10=getBoxAds();
                holder.ads10.linearBorder=(LinearLayout) convertView.findViewById(R.id.linearLayout10);
                holder.ads10.linearIn=(LinearLayout) convertView.findViewById(R.id.linearLayoutIn10);
                holder.ads10.linearIn.addView(holder.ads10.linearLayout);
                convertView.findViewById(R.id.linearLayout10).setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);

        }else{
            holder=(RowAds)convertView.getTag();
        }

        // Line position maps to consecutive flat indices. Example: position 2 with 4 columns binds
        // row[8..11]. The padding makes every index of the last line exist.
        int i=position* columnCount;
        setBoxInfo(holder.ads1,row[i],i);
        if(columnCount>=2){ i++; setBoxInfo(holder.ads2,row[i],i); }
        if(columnCount>=3){ i++; setBoxInfo(holder.ads3,row[i],i); }
        if(columnCount>=4){ i++; setBoxInfo(holder.ads4,row[i],i); }
        if(columnCount>=5){ i++; setBoxInfo(holder.ads5,row[i],i); }
        if(columnCount>=6){ i++; setBoxInfo(holder.ads6,row[i],i); }
        if(columnCount>=7){ i++; setBoxInfo(holder.ads7,row[i],i); }
        if(columnCount>=8){ i++; setBoxInfo(holder.ads8,row[i],i); }
        if(columnCount>=9){ i++; setBoxInfo(holder.ads9,row[i],i); }
        if(columnCount>=10){ i++; setBoxInfo(holder.ads10,row[i],i); }


    }catch(Exception e){ ArbDbGlobal.addError("0110",e); }

    // On failure the error is logged and the view is returned as far as it got, which may be null.
    return convertView;
}

}
