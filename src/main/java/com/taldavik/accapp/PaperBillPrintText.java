/*
 * Splits the company or printer text from Setting into lines on \n and appends each non-empty
 * line, centred, to a bill-text array after the given index, returning the new last filled index.
 * The two methods differ only in which setting they read, and the caller must size the array for
 * the added lines.
 */
package com.taldavik.accapp;

import com.dalvevex.arbprint.ArbPrinterGlobal;

public class PaperBillPrintText  
{
	public boolean isBold = false;
	
	/**
	 * With index 4 and text A\n\nB\n, lines are placed in slots 5 and 6 and 6 is returned; the
	 * empty middle and trailing pieces are skipped. Empty text returns 4.
	 */
	public int drawInformationTop(ArbPrinterGlobal.TBillText[] row, int index)
	{
		int newIndex = index;
		
		try
		{
			String code = "\n";

			String inf = Setting.companyInformation;

			if (inf.equals(""))
			{
				newIndex = index;
			}
			else
			{
				while (inf.indexOf(code) >= 0)
				{
				    int pos = inf.indexOf(code);
					String s = inf.substring(0, pos);
					// The consumed line and its separator are cut off the front, so the loop ends
					// once no \n remains.
					inf = inf.substring(pos+code.length(), inf.length());
	
					if (!s.equals(""))
					{
						newIndex = index+1;
				        row [newIndex] = new ArbPrinterGlobal.TBillText ();
						row [newIndex].textCenter = s;
						index = newIndex;
					}
				}

				if (!inf.equals(""))
				{
					newIndex = index+1;
		            row [newIndex] = new ArbPrinterGlobal.TBillText ();
					row [newIndex].textCenter = inf;
					index = newIndex;
				}

				newIndex = index;
			}
		}
		catch (Exception cex)
		{
			Global.addError("459", cex);
		}
		
		// After a logged exception this is whatever newIndex held, the incoming index if no line was placed yet.
		return newIndex;
	}
	
	public int drawInformationBottom(ArbPrinterGlobal.TBillText[] row, int index)
	{
		int newIndex = index;
		
		try
		{
			String code = "\n";

			String inf = Setting.printerInformation;

			if (inf.equals(""))
			{
				newIndex = index;
			}
			else
			{
				while (inf.indexOf(code) >= 0)
				{
				    int pos = inf.indexOf(code);
					String s = inf.substring(0, pos);
					inf = inf.substring(pos+code.length(), inf.length());
	
					if (!s.equals(""))
					{
						newIndex = index+1;
				        row [newIndex] = new ArbPrinterGlobal.TBillText ();
						row [newIndex].textCenter = s;
						index = newIndex;
					}
				}

				if (!inf.equals(""))
				{
					newIndex = index+1;
		            row [newIndex] = new ArbPrinterGlobal.TBillText ();
					row [newIndex].textCenter = inf;
					index = newIndex;
				}

				newIndex = index;
			}
		}
		catch (Exception cex)
		{
			Global.addError("459", cex);
		}
		
		return newIndex;
	}

}
