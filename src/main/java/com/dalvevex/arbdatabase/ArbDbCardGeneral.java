/*
 * Card activity for one row of a table that has standard columns: Number, GUID, Code, Name,
 * LatinName, Notes and IsView. Ord and Color columns are optional, as is one extra text column
 * named by fieldGeneral. Subclasses can add more columns through addField from setStartFields,
 * which onCreate runs before loadCreate. getRecord, addRow and modifiedRow build their SQL from
 * these flags and fields, and hooks let subclasses read or bind the extra columns. getRecord
 * stores the loaded name and Latin name so that modifiedRow can keep them paired.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbCardGeneral extends ArbDbCardActivity {
	public boolean isOrderCard=false;
	public boolean isNullLatinName=false;
	public String fieldGeneral="";
	private String nameHold="";
	private String latinNameHold="";

	public enum TTypeField {None, String, Int, Double, Boolean, Guid, Time, Date, DateTime};

	@Override
	public void startSetting() {
		super.startSetting();

	}

	/**
	 * One extra column: its SQL name and declared type.
	 */
	public class TField{
		public String name="";
		public TTypeField type;

		public TField() {
			super();
			this.type = TTypeField.None;
		}
	}
	public TField[] fields;

	/**
	 * Hides the order, image and general-field sections when their flags or fieldGeneral leave
	 * them unused. Otherwise the general field's label comes from ArbDbGlobal.getLang.
	 */
	public void loadCreate() {
		try {
			setContentView(R.layout.arb_db_card_general);
			startSetting();

			if (!isOrderCard){
				findViewById(R.id.layoutOrder).setVisibility(View.GONE);
			}
			if (!isImageCard){
				findViewById(R.id.layoutImage).setVisibility(View.GONE);
			}
			if (fieldGeneral.equals("")){
				findViewById(R.id.layoutField).setVisibility(View.GONE);
			}else{
				TextView text=(TextView)findViewById(R.id.textField);
				text.setText(ArbDbGlobal.getLang(fieldGeneral));
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0121", e);
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Runs first, so subclasses can register fields before the layout is built.
			setStartFields();
			loadCreate();
		} catch (Exception e) {
			ArbDbGlobal.addError("0122", e);
		}
	}


	public void clearRow(boolean isFull){
		super.clearRow(isFull);
		startChange();
	}


	/**
	 * Produces ", a, b" for fields a and b, to append to a column list. With no fields it returns
	 * "".
	 */
	public String getRecordSql(){
		try {
			if (fields!=null) {
				String s="";
				for (int i=0;i < fields.length;i++){
					s=s + ", " + fields[i].name;
				}
				return  s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0123", e);
		}
		return "";
	}

	public void getRecordFiled(ArbDbCursor c){
	}

	/**
	 * Reads the column named by fieldGeneral from the current cursor row as text.
	 */
	public String getFieldGeneral(ArbDbCursor c){
		try {
			return c.getStr(fieldGeneral);
		} catch (Exception e) {
			ArbDbGlobal.addError("0048", e);
		}
		return "";
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		try {
			// Single quotes in the GUID are doubled so it can sit inside a quoted SQL literal.
			String where=" where GUID = '"+ String.valueOf(guid).replace("'", "''") +"'";
			String sql=" SELECT Number, GUID, Code, Name, LatinName, Notes, IsView ";
			if (isOrderCard)
				sql+=" , Ord ";
			if (isColorCard)
				sql+=" , Color ";
			if (!fieldGeneral.equals("")) {
				sql += " , " + fieldGeneral;
			}

			sql+=getRecordSql();
			sql+=" from " + tableName ;
			sql+=where;
			ArbDbCursor c=null;
			try{

				c=ArbDbGlobal.con.rawQuery(sql);
				c.moveToFirst();
				// Only the first matching row is used. If none matches, the edits keep their
				// contents.
				if (!c.isAfterLast()){
					if (editCode!=null) editCode.setText(c.getStr("Code"));
					editName.setText(c.getStr("Name"));
					editLatinName.setText(c.getStr("LatinName"));
					// Remembered for the Latin-name rule in modifiedRow.
					nameHold=c.getStr("Name");
					latinNameHold= c.getStr("LatinName");
					editNotes.setText(c.getStr("Notes"));
					checkIsView.setChecked(c.getBool("IsView"));
					if (isOrderCard)
						editOrder.setText(Integer.toString(c.getInt("Ord")));
					if (isColorCard)
						setColor(c.getColor("Color"));
					if (!fieldGeneral.equals("")) {
						editField.setText(getFieldGeneral(c));
					}
					getRecordFiled(c);
				}
			}finally {
				if (c != null) c.close();
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0049", e);
		}
		// Runs even when the query fails.
		startChange();
	}

	public String addRowSqlBefore(){
		try {
			if (fields!=null) {
				String s="";
				for (int i=0;i < fields.length;i++){
					s=s + ", " + fields[i].name;
				}
				return  s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0124", e);
		}
		return "";
	}
	/**
	 * One "?" per extra field, in the same order as addRowSqlBefore's names.
	 */
	public String addRowSqlAfter(){
		try {
			if (fields!=null) {
				String s="";
				for (int i=0;i < fields.length;i++){
					s=s + ", ? ";
				}
				return  s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0125", e);
		}
		return "";
	}

	/**
	 * Receives the index of the last bound parameter. Overrides bind their own values starting at
	 * index1 + 1.
	 */
	public int addAndModifiedRowFiled(ArbDbStatement in, int index1){
		return index1;
	}

	public void addRowFiled(ArbDbStatement in, int index1){
	}

	public String setfieldGeneral(){
		return editField.getText().toString();
	}

	public void deforeSave(){
	}

	@Override
	public boolean addRow(boolean isClear) {
		if (super.addRow(isClear)) {
			deforeSave();
			try {
				int number = ArbDbGlobal.getMaxNumber(tableName) + 1;
				String guid = ArbDbGlobal.newGuid();
				String code="";
				if (editCode!=null) code=	editCode.getText().toString().trim();
				String name = editName.getText().toString().trim();
				String latinName = editLatinName.getText().toString().trim();
				// An empty Latin name takes the name, unless isNullLatinName allows it to stay
				// empty.
				if (!isNullLatinName) {
					if (latinName.equals("")) {
						latinName = name;
					}
				}
				String notes = editNotes.getText().toString();
				boolean isView = checkIsView.isChecked();
				// Checks run in order: code present, name present, code unique, name unique. The
				// first failure shows its message, and the method returns false without inserting.
				if (editCode!=null && code.equals(""))
					ArbDbGlobal.showMes(R.string.meg_check_code);
				else
					if (name.equals(""))
						ArbDbGlobal.showMes(R.string.meg_check_name);
					else
						if (editCode!=null && !ArbDbGlobal.checkCode(tableName,code,whereField))
							ArbDbGlobal.showMes(R.string.repeater_code);
						else
							if (!ArbDbGlobal.checkName(tableName,name,whereField))
								ArbDbGlobal.showMes(R.string.repeater_name);
							else
							{

								String sql = " insert into "+tableName+" " +
												" (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID ";
								if (isOrderCard)
									sql+=", Ord ";
								if (isColorCard)
									sql+=", Color ";
							if (!fieldGeneral.equals("")) {
								sql += ", " + fieldGeneral;
							}

								sql+=addRowSqlBefore();
								sql += " )values( " +
										" ?, ?, ?, ?, ?, ?, ?, ?, ? ";
								if (isOrderCard)
									sql += ", ? ";
								if (isColorCard)
									sql += ", ? ";
							if (!fieldGeneral.equals("")) {
								sql += ", ? ";
							}
								sql+=addRowSqlAfter();
								sql += " ) ";
								ArbDbStatement in = ArbDbGlobal.con.compileStatement(sql);

								// Bind order must follow the placeholder order: nine fixed values,
								// then Ord, Color and the general field when enabled, then any
								// extra fields. After UserGUID the index is 9.
								int index=1;
								in.bindInt(index, number);
								index++;
								in.bindGuid(index, guid);
								index++;
								in.bindStr(index, code);
								index++;
								in.bindStr(index, name);
								index++;
								in.bindStr(index, latinName);
								index++;
								in.bindStr(index, notes);
								index++;
								in.bindBool(index, isView);
								index++;
								in.bindDateTime(index, ArbDbGlobal.getDateTimeNow());
								index++;
								in.bindGuid(index, ArbDbGlobal.userGUID);
								if (isOrderCard) {
									index++;
									int ord = ArbConvert.StrToInt(editOrder.getText().toString());
									in.bindInt(index, ord);
								}
								if (isColorCard) {
									index++;
									in.bindInt(index, colorCard);
								}
							if (!fieldGeneral.equals("")) {
								index++;
								in.bindStr(index, setfieldGeneral());
							}
								// Both hooks get the same index, that of the last bound
								// placeholder.
								addAndModifiedRowFiled(in, index);
								addRowFiled(in, index);
								in.executeInsert();

								if (isImageCard) {
									saveImage(guid);
								}
								saveDetails(guid);
								ArbDbGlobal.showMes(R.string.meg_added_successfully);
								// Clearing happens only when the caller asks and the setting
								// allows it.
								if (isClear) {
									if (ArbDbSetting.isNewAfterSave) {
										clearRow();
									}
								}
								startChange();
								return true;
							}
			}catch (Exception e){
				ArbDbGlobal.addError("0020", e);
				startChange();
			}

		}
		return false;
	}

	public void saveDetails(String masterGUID){

	}

	/**
	 * For fields a and b it gives ", a = ? , b = ? ", appended after the fixed SET list.
	 */
	public String modifiedRowSql(){
		try {
			if (fields!=null) {
				String s="";
				for (int i=0;i < fields.length;i++){
					s=s + ", " + fields[i].name + " = ? ";
				}
				return  s;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0126", e);
		}
		return "";
	}

	public int modifiedRowFiled(ArbDbStatement in, int index1){
		return index1;
	}

	@Override
	public boolean modifiedRow(boolean isClear) {
		if (super.modifiedRow(isClear)) {
			deforeSave();
			try {
				String code="";
				if (editCode!=null)	code=	editCode.getText().toString().trim();
				String name = editName.getText().toString().trim();
				String latinName = editLatinName.getText().toString().trim();
				if (!isNullLatinName) {
					if (latinName.equals("")) {
						latinName = name;
					}
				}
				// If the loaded name and Latin name were equal, and the user changed only the
				// name, the Latin name follows it. Example: "Box"/"Box" edited to name "Crate"
				// saves LatinName "Crate".
				if ((nameHold.equals(latinNameHold)) && (!nameHold.equals(name)) && (latinNameHold.equals(latinName))){
					latinName=name;
				}
				String notes = editNotes.getText().toString();
				boolean isView = checkIsView.isChecked();
				if (editCode!=null && code.equals(""))
					ArbDbGlobal.showMes(R.string.meg_check_code);
				else
					if (name.equals(""))
						ArbDbGlobal.showMes(R.string.meg_check_name);
					else
					if (editCode!=null && !ArbDbGlobal.checkCode(tableName, code, currentGuid,  whereField))
						ArbDbGlobal.showMes(R.string.repeater_code);
					else
					if (!ArbDbGlobal.checkName(tableName, name, currentGuid,whereField))
						ArbDbGlobal.showMes(R.string.repeater_name);
					else
					{

						String sql = " update "+tableName+" " +
										" set  " +
										" Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, ModifiedDate = ?, UserGUID = ? ";
										if (isOrderCard)
											sql+=" , Ord = ? ";
										if (isColorCard)
											sql+=" , Color = ? ";
							if (!fieldGeneral.equals("")) {
								sql += " , " + fieldGeneral + " = ? ";
							}
							sql+=modifiedRowSql();
							sql += " where GUID = ?";
						ArbDbStatement in = ArbDbGlobal.con.compileStatement(sql);
						// Seven fixed values, then optional Ord, Color and general field. The
						// hooks' returned indexes carry forward, and GUID takes the next slot.
						// With nothing optional, GUID is at index 8.
						int index=1;
						in.bindStr(index, code);
						index++;
						in.bindStr(index, name);
						index++;
						in.bindStr(index, latinName);
						index++;
						in.bindStr(index, notes);
						index++;
						in.bindBool(index, isView);
						index++;
						in.bindDateTime(index, ArbDbGlobal.getDateTimeNow());
						index++;
						in.bindGuid(index, ArbDbGlobal.userGUID);
						if (isOrderCard) {
							int ord =ArbConvert.StrToInt(editOrder.getText().toString());
							index++;
							in.bindInt(index, ord);
						}
						if (isColorCard) {
							index++;
							in.bindColor(index, colorCard);
						}
							if (!fieldGeneral.equals("")) {
								index++;
								in.bindStr(index, setfieldGeneral());
							}

						index=addAndModifiedRowFiled(in, index);
						index=modifiedRowFiled(in, index);
						index++;
						in.bindGuid(index, currentGuid);
						in.executeUpdate();

						if (isImageCard){
							saveImage(currentGuid);
						}
						saveDetails(currentGuid);
						ArbDbGlobal.showMes(R.string.meg_update_successfully);
						if (isClear)
							if (ArbDbSetting.isNewAfterModified)
								clearRow();
						startChange();
						return true;
					}

			}catch (Exception e){
				ArbDbGlobal.addError("0021", e);
				startChange();
			}

		}
		return false;
	}

	/**
	 * Subclass hook for calling addField. It runs before loadCreate.
	 */
	public void setStartFields() {

	}

	/**
	 * Grows the array by one, copying each existing entry. The first call creates a one-slot
	 * array, and the new field always takes the last slot. Example: with two fields, a three-slot
	 * array is made and the new one goes at index 2.
	 */
	public void addField(String name,TTypeField type){
		try {

			if (fields==null){
				fields=new TField [1];
			}else{
				int i=0;
				TField [] in=new TField [fields.length];
				for (i=0;i < in.length;i++){
					in[i]=new TField ();
					in[i].name=fields[i].name;
					in[i].type=fields[i].type;
				}

				fields=new TField [in.length + 1];

				for (i=0;i < in.length;i++){
					fields[i]=new TField ();
					fields[i].name=in[i].name;
					fields[i].type=in[i].type;
				}
			}

			int index=fields.length - 1;
			fields[index]=new TField ();
			fields[index].name=name;
			fields[index].type=type;

		} catch (Exception e) {
			ArbDbGlobal.addError("0127", e);
		}

	}

}
