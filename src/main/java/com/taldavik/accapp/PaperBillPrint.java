/*
 * Draws the parts of a printed bill onto an Android Canvas: a company logo, header and footer
 * text, column-laid detail rows for items or accounts, a per-rate tax summary, totals and customer
 * contact lines. Most drawing methods take the current vertical position `top` and return the
 * position after what they drew, so a caller chains them down the page. Every row is
 * `pageRowHeight` tall. `setBigSize` changes that height and the width flag read by `drawLine`, so
 * it should run before any drawing. The tax summary needs `startTax`, then one `addTax` call per
 * line, before `drawTax`. All text goes through `rectTextCenter`, `rectTextLeft` or
 * `rectTextRight`, and `isUseRightLang` decides whether columns are mirrored.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbImage;

public class PaperBillPrint {
    /**
     * When true, labels come from the Android string resources, field names from the Latin
     * variant, and `isUseRightLang` returns the opposite of `Setting.isUseRightLang`.
     */
    public boolean isLatinName = false;
    /**
     * Base value added to `Setting.sizeFontPrint` in `getFontSize`; for example 5 plus a setting
     * of 10 gives a 15 px text size before any multiplier.
     */
    public int previewSize = 5;
    public final float fontSize = 0.4f;
    /**
     * When true, every text helper switches to the default bold typeface and `getBorder` returns 2
     * instead of 1, which widens frame insets.
     */
    public boolean isBold = false;
    /**
     * Stays 500 unless `setBigSize` gets 1, 2 or 3; `drawLine` draws only when the value is not
     * 500.
     */
    public int pageWidth = 500;
    /**
     * Vertical unit for the whole page: every row, the logo block and all advances of `top` are
     * multiples or fractions of this value.
     */
    public int pageRowHeight = 50;
    /**
     * Only written here and by `setPageHeight`; a caller can read it to size the bitmap.
     */
    public int pageHeight = 10000;
    /**
     * Number of rows `drawSpace` emits at the foot of the bill.
     */
    public int footerPrint = 3;
    /**
     * Null until `startTax` runs; `addTax` and `drawTax` index it directly, so calling either
     * earlier fails on the null array.
     */
    public TTax[] Tax;

    public PaperBillPrint() {

    }

    /**
     * Picks one of three larger layouts by changing width and row height together. Any other value
     * leaves both fields unchanged, so the defaults (500/50) or the values from an earlier call
     * stay in force.
     */
    public void setBigSize(int sizePage) {
        if (sizePage == 1) {
            pageWidth = 535;
            pageRowHeight = 58;
        } else if (sizePage == 2) {
            pageWidth = 575;
            pageRowHeight = 65;
        } else if (sizePage == 3) {
            pageWidth = 600;
            pageRowHeight = 75;
        }
    }

    /**
     * Draws a one-pixel vertical bar from `top` to `bottom` along one edge of the canvas, but only
     * after `setBigSize` has changed `pageWidth`.
     */
    public void drawLine(Canvas canvas, int top, int bottom) {
        if (pageWidth != 500) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(getBorder());
            Rect rect;
            // In right-to-left layout the bar goes on the left edge (x 0..1); otherwise it goes on
            // the right edge (the last pixel column).
            if (isUseRightLang())
                rect = new Rect(0, top, 1, bottom);
            else
                rect = new Rect(canvas.getWidth() - 1, top, canvas.getWidth(), bottom);
            canvas.drawRect(rect, paint);
        }
    }


    /**
     * Counts the detail rows whose ParentGUID equals `parentGUID` and sizes the page from that
     * count. The id is pasted into the filter text as given.
     */
    public void setPageHeight(String tableDetail, String parentGUID) {
        int count = Global.con.getCount(tableDetail, "ParentGUID = '" + parentGUID + "'");
        setPageHeight(count);
    }

    public void setPageHeight(int totalDetails) {
        // Gives one row per detail line plus 25 rows for the fixed header, totals and footer; for
        // example 10 details at row height 50 give 500 + 1250 = 1750.
        pageHeight = (pageRowHeight * totalDetails) + (pageRowHeight * 25);
    }

    /**
     * Fills all ten slots with empty entries. A ratio of 0 marks a slot as free, so calling this
     * again clears any totals from an earlier bill.
     */
    public void startTax() {
        Tax = new TTax[10];
        for (int row = 0; row < Tax.length; row++) {
            Tax[row] = new TTax();
        }
    }

    /**
     * Returns a label from the Android resources when `isLatinName` is set, and otherwise through
     * `Global.getLang`.
     */
    public String getLangName(int langRes) {
        if (isLatinName)
            return Global.act.getString(langRes);
        else
            return Global.getLang(langRes);
    }

    public String getFieldName() {
        if (isLatinName)
            return Global.getFieldLatinName();
        else
            return Global.getFieldName();
    }

    /**
     * `isLatinName` inverts the configured direction, so a right-to-left setup prints Latin-name
     * bills left to right and the reverse.
     */
    public boolean isUseRightLang() {
        if (isLatinName)
            return !Setting.isUseRightLang;
        else
            return Setting.isUseRightLang;
    }

    /**
     * Adds one line's amount (`price * qty`) and its tax, computed by `Global.getTax`, into the
     * slot for that tax ratio. Lines with the same ratio share one slot, so `drawTax` prints one
     * row per distinct ratio.
     */
    public void addTax(double price, double qty, double ratio, String nameTax) {
        // Lines with a zero price or a zero ratio add nothing. A zero quantity still passes and
        // adds 0 to an existing slot, or creates a slot holding 0.
        if (price == 0 || ratio == 0) return;
        boolean result = true;

        // accumulate into existing entries with the same ratio
        for (int row = 0; row < Tax.length; row++) {
            // Slots get a non-zero ratio only in the loop below, and only when no slot already has
            // that ratio, so at most one slot matches here. The tax is computed on this line's
            // amount alone and then summed.
            if (Tax[row].ratio == ratio) {
                result = false;
                Tax[row].tax = Tax[row].tax + Global.getTax(price * qty, Tax[row].ratio);
                Tax[row].price = Tax[row].price + (price * qty);
            }
        }

        // add to the first free entry
        if (result) {
            // Takes the lowest slot whose ratio is still 0. When all ten slots hold other ratios,
            // the line is not recorded.
            for (int row = 0; row < Tax.length; row++) {
                if (Tax[row].ratio == 0) {
                    Tax[row].ratio = ratio;
                    Tax[row].tax = Global.getTax(price * qty, Tax[row].ratio);
                    Tax[row].price = price * qty;
                    // The name is set only when the slot is created, so later lines with the same
                    // ratio keep the first line's tax name.
                    Tax[row].name = nameTax;
                    return;
                }
            }
        }
    }

    /**
     * Picks one of two bundled print fonts from the user language index. A new Typeface is loaded
     * from assets on every call, and each text helper calls this once per cell.
     */
    public Typeface getFont() {
        if (Setting.indexLangUser == 1) {
            return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_ar.ttf");
        } else {
            return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_en.ttf");
        }
    }

    public int getFontSize() {
        return previewSize + Setting.sizeFontPrint;
    }

    /**
     * Doubles as the frame inset in the text helpers, so bold mode also thickens cell borders.
     */
    public int getBorder() {
        if (isBold) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * One row of the tax summary: the ratio (0 means the slot is free), the summed gross amount,
     * the summed tax and the label of the first line added.
     */
    public class TTax {
        public double ratio = 0;
        public double price = 0;
        public double tax = 0;
        public String name = "";
    }

    /**
     * The shorter overloads fill in a size multiplier of 1 and/or no font shrinking, then delegate
     * to the full version below.
     */
    public void rectTextCenter(Canvas canvas, Rect rect, String text, boolean addRect) {
        rectTextCenter(canvas, rect, text, addRect, 1, false);
    }

    public void rectTextCenter(Canvas canvas, Rect rect, String text, boolean addRect, boolean isResizeFont) {
        rectTextCenter(canvas, rect, text, addRect, 1, isResizeFont);
    }

    public void rectTextCenter(Canvas canvas, Rect rect, String text, boolean addRect, int size) {
        rectTextCenter(canvas, rect, text, addRect, size, false);
    }

    /**
     * Draws `text` centred in `rect`. It can frame the cell first and can shrink or split text
     * that is too wide. `size` scales both the font and the frame inset. Any exception is logged
     * under a fixed code, and that cell is left undrawn or partly drawn.
     */
    public void rectTextCenter(Canvas canvas, Rect rect, String text, boolean addRect, int size, boolean isResizeFont) {
        try {
            Paint paint = new Paint();
            // The frame is a black filled rect with a white filled rect drawn inside it, so only a
            // border `getBorder() * size` px wide stays black.
            if (addRect) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(10);
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(10);
                // This shrinks the caller's own Rect object in place, so the caller sees the inset
                // bounds after the call, and the text below is centred inside the inset area.
                rect.set(
                        rect.left + (getBorder() * size),
                        rect.top + (getBorder() * size),
                        rect.right - (getBorder() * size),
                        rect.bottom - (getBorder() * size));
                canvas.drawRect(rect, paint);
            }

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text size is the base size times the multiplier; for example base 15 with `size` 2
            // gives 30 px.
            paint.setTextSize(getFontSize() * size);
            if (isBold)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            Rect rectTxt = new Rect();
            paint.getTextBounds(text, 0, text.length(), rectTxt);
            // Baseline is placed below the vertical centre by 40% of the measured text height,
            // minus one pixel. For a rect spanning 100..150 (centre 125) and text 20 px tall: 125
            // + 8 - 1 = 132.
            float y = rect.centerY() + (rectTxt.height() * 0.4f) - 1;

            boolean nextLine = false;
            Rect rectText2 = new Rect();
            paint.getTextBounds(text, 0, text.length(), rectText2);
            if (rectText2.width() > rect.width()) {
                nextLine = true;
            }

            // Only when the text overflows and the caller allowed resizing. Otherwise overflowing
            // text is drawn at full size and runs past the cell edges.
            if (nextLine && isResizeFont) {
                int space = -1;
                // Searches for the first space from the middle of the string onward. For "Large
                // Coffee Cup" (16 chars) it starts at index 8 and stops at the space at index 12.
                // A space only in the first half is not found.
                for (int row = text.length() / 2; row < text.length(); row++) {
                    String letter = text.substring(row, row + 1);
                    if (letter.equals(" ")) {
                        space = row;
                        break;
                    }
                }

                if (space != -1) {
                    // First attempt: shrink to 1/1.35 of the size; if the whole text now fits, it
                    // is drawn on one line at the baseline computed earlier from the full size.
                    paint.setTextSize((float) ((getFontSize() * size) / 1.35));
                    Rect rectText = new Rect();
                    paint.getTextBounds(text, 0, text.length(), rectText);
                    if (rectText.width() > rect.width()) {
                        String one = text.substring(0, space);
                        // The split is made at the space, so the second part keeps it as a leading
                        // character; with the example above the lines are "Large Coffee" and "
                        // Cup".
                        String two = text.substring(space, text.length());

                        Rect rectTxt1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), rectTxt1);

                        Rect rect1 = new Rect(rect);
                        // The first part is centred in the upper half of the cell and the second
                        // part in the lower half. Both baselines use the height of the whole text
                        // at the reduced size.
                        rect1.bottom = rect1.bottom - (rect1.height() / 2);
                        y = rect1.centerY() + (rectTxt1.height() * 0.4f) - 1;
                        canvas.drawText(one, rect1.left + ((rect1.right - rect1.left) / 2), y, paint);

                        Rect rectTxt2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), rectTxt2);

                        Rect rect2 = new Rect(rect);
                        rect2.top = rect2.top + (rect2.height() / 2);
                        y = rect2.centerY() + (rectTxt2.height() * 0.4f) - 1;
                        canvas.drawText(two, rect2.left + ((rect2.right - rect2.left) / 2), y, paint);
                    } else {
                        canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                    }
                } else {
                    // With no space in the second half, the text stays on one line and is shrunk
                    // by a smaller factor (1/1.2), so it can still overflow.
                    paint.setTextSize((float) ((getFontSize() * size) / 1.2));
                    canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                }
            } else {
                canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
            }
        } catch (Exception e) {
            Global.addError("151", e);
        }
    }

    public void rectTextLeft(Canvas canvas, Rect rect, String text, boolean addRect) {
        rectTextLeft(canvas, rect, text, addRect, false, false);
    }

    public void rectTextLeft(Canvas canvas, Rect rect, String text, boolean addRect, boolean isResizeFont) {
        rectTextLeft(canvas, rect, text, addRect, false, isResizeFont);
    }

    /**
     * Left-aligned counterpart of `rectTextCenter`, with an extra bold flag for this cell only. It
     * has no size multiplier, so the font is always `getFontSize()` and the frame inset is
     * `getBorder()`.
     */
    public void rectTextLeft(Canvas canvas, Rect rect, String text, boolean addRect, boolean isBoldText, boolean isResizeFont) {
        try {
            Paint paint = new Paint();
            if (addRect) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(getBorder());
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(getBorder());
                // As in the centred version, the caller's Rect is shrunk in place, here by the
                // border width alone.
                rect.set(
                        rect.left + (getBorder()),
                        rect.top + (getBorder()),
                        rect.right - (getBorder()),
                        rect.bottom - (getBorder()));
                canvas.drawRect(rect, paint);
            }

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            if (isBold || isBoldText)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            paint.setTextSize(getFontSize());
            Rect rectTxt = new Rect();
            paint.getTextBounds(text, 0, text.length(), rectTxt);
            // Same 40% baseline offset as the centred version, but without the one-pixel lift.
            float y = rect.centerY() + (rectTxt.height() * 0.4f);

            boolean nextLine = false;
            Rect rectText2 = new Rect();
            paint.getTextBounds(text, 0, text.length(), rectText2);
            if (rectText2.width() > rect.width()) {
                nextLine = true;
            }

            if (nextLine && isResizeFont) {
                int space = -1;
                // The same midpoint-onward space search, the same two shrink factors and the same
                // half-height split as the centred version; only the x anchor differs.
                for (int row = text.length() / 2; row < text.length(); row++) {
                    String letter = text.substring(row, row + 1);
                    if (letter.equals(" ")) {
                        space = row;
                        break;
                    }
                }

                if (space != -1) {
                    paint.setTextSize((float) (getFontSize() / 1.35));
                    Rect rectText = new Rect();
                    paint.getTextBounds(text, 0, text.length(), rectText);
                    if (rectText.width() > rect.width()) {
                        String one = text.substring(0, space);
                        String two = text.substring(space, text.length());

                        Rect rectTxt1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), rectTxt1);

                        Rect rect1 = new Rect(rect);
                        rect1.bottom = rect1.bottom - (rect1.height() / 2);
                        y = rect1.centerY() + (rectTxt1.height() * 0.4f);
                        // With left alignment the x passed is the start of the text, so each line
                        // begins at the cell's left edge.
                        canvas.drawText(one, rect1.left, y, paint);

                        Rect rectTxt2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), rectTxt2);

                        Rect rect2 = new Rect(rect);
                        rect2.top = rect2.top + (rect2.height() / 2);
                        y = rect2.centerY() + (rectTxt2.height() * 0.4f);
                        canvas.drawText(two, rect2.left, y, paint);
                    } else {
                        canvas.drawText(text, rect.left, y, paint);
                    }
                } else {
                    paint.setTextSize((float) (getFontSize() / 1.2));
                    canvas.drawText(text, rect.left, y, paint);
                }
            } else {
                canvas.drawText(text, rect.left, y, paint);
            }
        } catch (Exception e) {
            Global.addError("152", e);
        }
    }

    public void rectTextRight(Canvas canvas, Rect rect, String text, boolean addRect) {
        rectTextRight(canvas, rect, text, addRect, false, false);
    }

    public void rectTextRight(Canvas canvas, Rect rect, String text, boolean addRect, boolean isResizeFont) {
        rectTextRight(canvas, rect, text, addRect, false, isResizeFont);
    }

    /**
     * Right-aligned mirror of `rectTextLeft`, used for right-to-left layouts. The x given to
     * `drawText` is the cell's right edge, so the text ends there.
     */
    public void rectTextRight(Canvas canvas, Rect rect, String text, boolean addRect, boolean isBoldText, boolean isResizeFont) {
        try {
            Paint paint = new Paint();
            if (addRect) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(getBorder());
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(getBorder());
                rect.set(
                        rect.left + (getBorder()),
                        rect.top + (getBorder()),
                        rect.right - (getBorder()),
                        rect.bottom - (getBorder()));
                canvas.drawRect(rect, paint);
            }

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(getFontSize());
            if (isBold || isBoldText)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            Rect rectTxt = new Rect();
            paint.getTextBounds(text, 0, text.length(), rectTxt);
            float y = rect.centerY() + (rectTxt.height() * 0.4f);

            boolean nextLine = false;
            Rect rectText2 = new Rect();
            paint.getTextBounds(text, 0, text.length(), rectText2);
            if (rectText2.width() > rect.width()) {
                nextLine = true;
            }

            if (nextLine && isResizeFont) {
                int space = -1;
                // Splitting and shrinking follow the same rules as the left and centred versions.
                for (int row = text.length() / 2; row < text.length(); row++) {
                    String letter = text.substring(row, row + 1);
                    if (letter.equals(" ")) {
                        space = row;
                        break;
                    }
                }

                if (space != -1) {
                    paint.setTextSize((float) (getFontSize() / 1.35));
                    Rect rectText = new Rect();
                    paint.getTextBounds(text, 0, text.length(), rectText);
                    if (rectText.width() > rect.width()) {
                        String one = text.substring(0, space);
                        String two = text.substring(space, text.length());

                        Rect rectTxt1 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), rectTxt1);

                        Rect rect1 = new Rect(rect);
                        rect1.bottom = rect1.bottom - (rect1.height() / 2);
                        y = rect1.centerY() + (rectTxt1.height() * 0.4f);
                        canvas.drawText(one, rect1.right, y, paint);

                        Rect rectTxt2 = new Rect();
                        paint.getTextBounds(text, 0, text.length(), rectTxt2);

                        Rect rect2 = new Rect(rect);
                        rect2.top = rect2.top + (rect2.height() / 2);
                        y = rect2.centerY() + (rectTxt2.height() * 0.4f);
                        canvas.drawText(two, rect2.right, y, paint);
                    } else {
                        canvas.drawText(text, rect.right, y, paint);
                    }
                } else {
                    paint.setTextSize((float) (getFontSize() / 1.2));
                    canvas.drawText(text, rect.right, y, paint);
                }
            } else {
                canvas.drawText(text, rect.right, y, paint);
            }
        } catch (Exception e) {
            Global.addError("153", e);
        }
    }

    /**
     * Formats the numbers with `ArbDbFormat` and delegates to the string version below, which does
     * all the layout.
     */
    public void drawDetails(Canvas canvas, int top, boolean addRect,
                            String product, double qty, double price, double total,
                            String tax, String notes, boolean isEnableNotes, boolean isEnableTax, boolean isOrder, boolean isPrintPrice) {
        drawDetails(canvas, top, addRect,
                product, ArbDbFormat.qty(qty), ArbDbFormat.price(price), ArbDbFormat.price(total),
                tax, notes, isEnableNotes, isEnableTax, isOrder, isPrintPrice);
    }

    /**
     * Lays out one item row across the full canvas width. It picks column widths from the mode
     * flags, then draws each cell at the same `top` with `pageRowHeight` height. The columns are
     * mirrored for right-to-left layouts.
     */
    public void drawDetails(Canvas canvas, int top, boolean addRect,
                            String product, String qty, String price, String total,
                            String tax, String notes, boolean isEnableNotes, boolean isEnableTax, boolean isOrder, boolean isPrintPrice) {
        int delimiter = canvas.getWidth() / 6;
        int totalWidthProd = 0, totalWidthQty = 0, totalWidthPrice = 0, totalWidthTotal = 0, totalWidthTax = 0, totalWidthNotes = 0;

        // width
        if (isOrder) {
            if (isPrintPrice) {
                // For a 500 px canvas without notes: part 125, product 250, qty 125, price 125.
                // With notes: part 83, product 166, qty 83, price 83, and notes take the remaining
                // 168.
                int partWidth = canvas.getWidth() / 4;
                if (isEnableNotes)
                    partWidth = canvas.getWidth() / 6;
                totalWidthProd = partWidth * 2;
                totalWidthQty = partWidth * 1;
                totalWidthPrice = partWidth * 1;
                if (isEnableNotes) {
                    totalWidthNotes = canvas.getWidth() - (totalWidthProd + totalWidthQty + totalWidthPrice);
                }
            } else {
                // Without prices at 500 px: part 166, product 332, qty 166 (2 px unused). With
                // notes: part 100, product 200, qty 100, notes 200.
                int partWidth = canvas.getWidth() / 3;
                if (isEnableNotes)
                    partWidth = canvas.getWidth() / 5;
                totalWidthProd = partWidth * 2;
                totalWidthQty = partWidth * 1;
                if (isEnableNotes) {
                    totalWidthNotes = canvas.getWidth() - (totalWidthProd + totalWidthQty);
                }
            }
        } else {
            // Bill mode divides the width into units: product takes 3, qty, price and total take 1
            // each, tax takes half a unit, and notes take the remainder. The divisor grows with
            // each optional column so everything still fits.
            int partWidth = canvas.getWidth() / 6;
            // At 500 px with notes and tax: part (int)(500/8.5) = 58, product 174, qty/price/total
            // 58 each, tax 29, notes 500 - 377 = 123.
            if (isEnableNotes && isEnableTax)
                partWidth = (int) (canvas.getWidth() / 8.5);
            else if (isEnableNotes)
                partWidth = canvas.getWidth() / 8;
            else if (isEnableTax)
                partWidth = (int) (canvas.getWidth() / 6.5);

            totalWidthProd = partWidth * 3;
            totalWidthQty = partWidth;
            totalWidthPrice = partWidth;
            totalWidthTotal = partWidth;
            if (isEnableTax)
                totalWidthTax = partWidth / 2;
            if (isEnableNotes && isEnableTax) {
                totalWidthNotes = canvas.getWidth() - (totalWidthProd + totalWidthQty + totalWidthPrice + totalWidthTotal + totalWidthTax);
            } else if (isEnableNotes) {
                totalWidthNotes = canvas.getWidth() - (totalWidthProd + totalWidthQty + totalWidthPrice + totalWidthTotal);
            } else if (isEnableTax) {
                // With tax but no notes, the half-unit tax width is replaced by the leftover. At
                // 500 px: part 76, four columns use 456, tax gets 44.
                totalWidthTax = canvas.getWidth() - (totalWidthProd + totalWidthQty + totalWidthPrice + totalWidthTotal);
            } else {
                // With neither optional column, the total column absorbs the rounding remainder:
                // at 500 px part 83, product 249, qty and price 83, total 85.
                totalWidthTotal = canvas.getWidth() - (totalWidthProd + totalWidthQty + totalWidthPrice);
            }
        }

        // draw
        if (isUseRightLang()) {
            int space = 0;

            if (isEnableTax) {
                Rect rectTax = new Rect(space, top, space + totalWidthTax, top + pageRowHeight);
                rectTextCenter(canvas, rectTax, tax, addRect, true);
                space = space + totalWidthTax;
            }

            if (isEnableNotes) {
                Rect rectNotes = new Rect(space, top, space + totalWidthNotes, top + pageRowHeight);
                rectTextCenter(canvas, rectNotes, notes, addRect, true);
                space = space + totalWidthNotes;
            }

            // When both price and total strings are empty and both columns exist, one merged cell
            // shows the gift label instead. Order mode never has a total column, so it never shows
            // this cell.
            if (price.equals("") && total.equals("") && totalWidthPrice != 0 && totalWidthTotal != 0) {
                Rect rectGift = new Rect(space, top, space + totalWidthPrice + totalWidthTotal, top + pageRowHeight);
                rectTextCenter(canvas, rectGift, Global.getNameGift(), addRect, true);
                space = space + totalWidthPrice + totalWidthTotal;
            } else {
                if (totalWidthTotal != 0) {
                    Rect rectTotal = new Rect(space, top, space + totalWidthTotal, top + pageRowHeight);
                    rectTextCenter(canvas, rectTotal, total, addRect, true);
                    space = space + totalWidthTotal;
                }

                if (totalWidthPrice != 0) {
                    Rect rectPrice = new Rect(space, top, space + totalWidthPrice, top + pageRowHeight);
                    rectTextCenter(canvas, rectPrice, price, addRect, true);
                    space = space + totalWidthPrice;
                }

            }

            Rect rectQty = new Rect(space, top, space + totalWidthQty, top + pageRowHeight);
            rectTextCenter(canvas, rectQty, qty, addRect, true);
            space = space + totalWidthQty;

            Rect rectProd = new Rect(space, top, space + totalWidthProd, top + pageRowHeight);
            rectTextCenter(canvas, rectProd, product, addRect, true);

        } else {
            // Left-to-right uses the natural order: product, qty, price/total or the gift cell,
            // notes, tax.
            int space = 0;

            Rect rectProd = new Rect(space, top, space + totalWidthProd, top + pageRowHeight);
            rectTextCenter(canvas, rectProd, product, addRect, true);
            space = space + totalWidthProd;

            Rect rectQty = new Rect(space, top, space + totalWidthQty, top + pageRowHeight);
            rectTextCenter(canvas, rectQty, qty, addRect, true);
            space = space + totalWidthQty;

            if (price.equals("") && total.equals("") && totalWidthPrice != 0 && totalWidthTotal != 0) {
                Rect rectGift = new Rect(space, top, space + totalWidthPrice + totalWidthTotal, top + pageRowHeight);
                rectTextCenter(canvas, rectGift, Global.getNameGift(), addRect, true);
                space = space + totalWidthPrice + totalWidthTotal;
            } else {
                if (totalWidthPrice != 0) {
                    Rect rectPrice = new Rect(space, top, space + totalWidthPrice, top + pageRowHeight);
                    rectTextCenter(canvas, rectPrice, price, addRect, true);
                    space = space + totalWidthPrice;
                }

                if (totalWidthTotal != 0) {
                    Rect rectTotal = new Rect(space, top, space + totalWidthTotal, top + pageRowHeight);
                    rectTextCenter(canvas, rectTotal, total, addRect, true);
                    space = space + totalWidthTotal;
                }

            }

            if (isEnableNotes) {
                Rect rectNotes = new Rect(space, top, space + totalWidthNotes, top + pageRowHeight);
                rectTextCenter(canvas, rectNotes, notes, addRect, true);
                space = space + totalWidthNotes;
            }

            if (isEnableTax) {
                Rect rectTax = new Rect(space, top, space + totalWidthTax, top + pageRowHeight);
                rectTextCenter(canvas, rectTax, tax, addRect, true);
                space = space + totalWidthTax;
            }

        }

    }

    /**
     * Formats both amounts as prices and delegates to the string version, which lays out an
     * account row.
     */
    public void drawDetails(Canvas canvas, int top, boolean addRect,
                            String account_name, double debit_amount, double credit_amount, String notes, boolean isEnableNotes) {
        drawDetails(canvas, top, addRect, account_name, ArbDbFormat.price(debit_amount), ArbDbFormat.price(credit_amount), notes, isEnableNotes);
    }

    /**
     * Lays out one row with an account name, debit and credit amounts, and optional notes,
     * mirrored for right-to-left like the item rows.
     */
    public void drawDetails(Canvas canvas, int top, boolean addRect,
                            String account_name, String debit_amount, String credit_amount, String notes, boolean isEnableNotes) {
        int delimiter = canvas.getWidth() / 6;
        // Without notes at 500 px: part 100, debit and credit 100 each, and the name takes the
        // remaining 300. With notes: part 71, name 213, debit and credit 71 each, notes 145.
        int partWidth = canvas.getWidth() / 5;
        if (isEnableNotes)
            partWidth = canvas.getWidth() / 7;
        int totalWidthAccName = partWidth * 3;
        int totalWidthDebitAmount = partWidth;
        int totalWidthCreditAmount = partWidth;
        int totalWidthNotes = 0;
        if (isEnableNotes) {
            totalWidthNotes = canvas.getWidth() - (totalWidthAccName + totalWidthDebitAmount + totalWidthCreditAmount);
        } else {
            totalWidthAccName = canvas.getWidth() - (totalWidthDebitAmount + totalWidthCreditAmount);
        }

        // Right-to-left order from x = 0 is notes, debit, credit, name. Left-to-right is name,
        // debit, credit, notes.
        if (isUseRightLang()) {
            int space = 0;

            if (isEnableNotes) {
                Rect rectNotes = new Rect(space, top, space + totalWidthNotes, top + pageRowHeight);
                rectTextCenter(canvas, rectNotes, notes, addRect, true);
                space = space + totalWidthNotes;
            }

            Rect rectDebitAmount = new Rect(space, top, space + totalWidthDebitAmount, top + pageRowHeight);
            rectTextCenter(canvas, rectDebitAmount, debit_amount, addRect, true);
            space = space + totalWidthDebitAmount;

            Rect rectCreditAmount = new Rect(space, top, space + totalWidthCreditAmount, top + pageRowHeight);
            rectTextCenter(canvas, rectCreditAmount, credit_amount, addRect, true);
            space = space + totalWidthCreditAmount;

            Rect rectAccName = new Rect(space, top, space + totalWidthAccName, top + pageRowHeight);
            rectTextCenter(canvas, rectAccName, account_name, addRect, true);

        } else {
            int space = 0;

            Rect rectAccName = new Rect(space, top, space + totalWidthAccName, top + pageRowHeight);
            rectTextCenter(canvas, rectAccName, account_name, addRect, true);
            space = space + totalWidthAccName;

            Rect rectDebitAmount = new Rect(space, top, space + totalWidthDebitAmount, top + pageRowHeight);
            rectTextCenter(canvas, rectDebitAmount, debit_amount, addRect, true);
            space = space + totalWidthDebitAmount;

            Rect rectCreditAmount = new Rect(space, top, space + totalWidthCreditAmount, top + pageRowHeight);
            rectTextCenter(canvas, rectCreditAmount, credit_amount, addRect, true);
            space = space + totalWidthCreditAmount;

            if (isEnableNotes) {
                Rect rectNotes = new Rect(space, top, space + totalWidthNotes, top + pageRowHeight);
                rectTextCenter(canvas, rectNotes, notes, addRect, true);
                space = space + totalWidthNotes;
            }

        }

    }

    /**
     * Draws the company image from the default path in a box three rows tall. It returns `top`
     * advanced by three rows when an image loaded, `top` unchanged when no image is found or the
     * early check matches, and 0 when an exception occurs.
     */
    public int drawLogo(Canvas canvas, int top) {
        int top_temp = top;
        try {
            if (Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000")) return top;
            Bitmap bitmap = ArbImage.loadImage(Global.act, ArbDbConst.defPath, Setting.companyGUID);
            if (bitmap != null) {
                int height = pageRowHeight * 3;
                int delimiter = canvas.getWidth();
                int indent = 0;
                // On a wide canvas the box is narrowed to twice its height and centred. At row
                // height 50 and width 500 the height is 150, the indent is (500 - 300) / 2 = 100,
                // and the box spans x 100..400. On narrower canvases the image fills the full
                // width.
                if (delimiter > (height * 2)) {
                    indent = (canvas.getWidth() - (height * 2)) / 2;
                }

                Rect rectLogo = new Rect(indent, top, canvas.getWidth() - indent, top + (pageRowHeight * 3));
                // A null source rect draws the whole bitmap scaled into the box, without keeping
                // its aspect ratio.
                canvas.drawBitmap(bitmap, null, rectLogo, null);
                top_temp = top + (pageRowHeight * 3);
            }

        } catch (Exception e) {
            Global.addError("459", e);
            top_temp = 0;
        }
        return top_temp;
    }

    /**
     * Prints `Setting.companyInformation` one line per row, centred across the width, and returns
     * the `top` after the last printed line. An empty setting returns `top` unchanged.
     */
    public int drawInformationTop(Canvas canvas, int top) {
        int top_temp = 0;
        try {
            String code = "\n";
            String text = Setting.companyInformation;
            if (text.equals(""))
                return top;

            // Peels off text up to each newline. Empty lines are skipped without using a row, so
            // "Shop\n\nStreet 1" prints two rows.
            while (text.indexOf(code) >= 0) {
                int pos = text.indexOf(code);
                String one = text.substring(0, pos);
                int codeLength = code.length();
                String two = text.substring(pos + codeLength, text.length());
                text = two;

                if (!one.equals("")) {
                    Rect rectLogo = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextCenter(canvas, rectLogo, one, false);
                    top = top + pageRowHeight;
                }
            }

            // The part after the last newline, or the whole text when there is none, is printed on
            // one more row.
            if (!text.equals("")) {
                Rect rectLogo = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextCenter(canvas, rectLogo, text, false);
                top_temp = pageRowHeight;
                top = top + top_temp;
            }
            // Overwrites the row-height value stored just above, so the result is the final
            // position. If an exception skips this line, the caller gets `top_temp`'s earlier
            // value (0 or one row height) instead.
            top_temp = top;

        } catch (Exception e) {
            Global.addError("459", e);
        }
        return top_temp;
    }

    /**
     * Same line-by-line printing as `drawInformationTop`, but taken from
     * `Setting.printerInformation`, with the same empty-text and exception results.
     */
    public int drawInformationBottom(Canvas canvas, int top) {
        int top_temp = 0;
        try {
            String code = "\n";
            String text = Setting.printerInformation;
            if (text.equals(""))
                return top;

            while (text.indexOf(code) >= 0) {
                int pos = text.indexOf(code);
                String one = text.substring(0, pos);
                int codeLength = code.length();
                String two = text.substring(pos + codeLength, text.length());
                text = two;

                if (!one.equals("")) {
                    Rect rectLogo = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextCenter(canvas, rectLogo, one, false);
                    top = top + pageRowHeight;
                }
            }

            if (!text.equals("")) {
                Rect rectLogo = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextCenter(canvas, rectLogo, text, false);
                top_temp = pageRowHeight;
                top = top + top_temp;
            }
            top_temp = top;

        } catch (Exception e) {
            Global.addError("459", e);
        }
        return top_temp;
    }

    /**
     * Emits `footerPrint` centred rows and returns `top` advanced by that many rows; on an
     * exception it returns 0.
     */
    public int drawSpace(Canvas canvas, int top) {
        int top_temp = 0;
        try {
            for (int row = 0; row < footerPrint; row++) {
                Rect rectLogo = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                String space = "";
                // Row n holds n + 1 caret characters, so the default three rows hold one, two and
                // three.
                for (int index = 0; index <= row; index++) {
                    space = space + "^";
                }
                rectTextCenter(canvas, rectLogo, space, false);


                top_temp = pageRowHeight;
                top = top + top_temp;
            }
        } catch (Exception e) {
            Global.addError("459", e);
            top = 0;
        }
        return top;
    }

    /**
     * Prints the tax summary as four equal columns (rate label, tax, net, gross), mirrored for
     * right-to-left. Free slots are skipped. With no used slot nothing is drawn and `top` comes
     * back unchanged; errors are logged and the current `top` is returned.
     */
    public int drawTax(Canvas canvas, int top) {
        boolean addRect = false;
        boolean isFirst = true;
        try {
            for (int row = 0; row < Tax.length; row++) {
                if (Tax[row].ratio == 0) continue;

                // The header row is drawn once, one full row below the incoming `top`, just before
                // the first used slot.
                if (isFirst) {
                    isFirst = false;
                    String tax = getLangName(R.string.ratio);
                    String price = getLangName(R.string.tax);
                    String totalNet = getLangName(R.string.net);
                    String total = getLangName(R.string.total);
                    int partWidth = canvas.getWidth() / 4;
                    if (isUseRightLang()) {
                        top = top + pageRowHeight;
                        int space = 0;
                        Rect rectTotal = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectTotal, total, addRect);
                        space = space + partWidth;

                        Rect rectTotalNet = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectTotalNet, totalNet, addRect);
                        space = space + partWidth;

                        Rect rectPrice = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectPrice, price, addRect);
                        space = space + partWidth;

                        Rect rectRatio = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectRatio, tax, addRect);
                    } else {
                        top = top + pageRowHeight;
                        int space = 0;
                        Rect rectRatio = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectRatio, tax, addRect);
                        space = space + partWidth;

                        Rect rectPrice = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectPrice, price, addRect);
                        space = space + partWidth;

                        Rect rectTotalNet = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectTotalNet, totalNet, addRect);
                        space = space + partWidth;

                        Rect rectTotal = new Rect(space, top, space + partWidth, top + pageRowHeight);
                        rectTextCenter(canvas, rectTotal, total, addRect);
                    }
                }

                // Each used slot prints its name and rate with a percent sign, the summed tax, the
                // gross minus tax, and the gross amount.
                String tax = Tax[row].name + "  " + ArbDbFormat.price(Tax[row].ratio) + " %";
                String price = ArbDbFormat.price(Tax[row].tax);
                // Net is computed from the tax string formatted just above, parsed back to a
                // number, so it matches the printed tax after formatting rather than the unrounded
                // sum.
                String totalNet = ArbDbFormat.price(Tax[row].price - ArbConvert.StrToDouble(price));
                String total = ArbDbFormat.price(Tax[row].price);
                int partWidth = canvas.getWidth() / 4;
                if (isUseRightLang()) {
                    // Entry rows are packed closer than full rows: each advances by
                    // `(int)(pageRowHeight / 1.5)`, for example 33 px at height 50, while every
                    // cell is still a full row tall.
                    top = top + (int) (pageRowHeight / 1.5);
                    int space = 0;
                    Rect rectTotal = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectTotal, total, addRect);
                    space = space + partWidth;

                    Rect rectTotalNet = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectTotalNet, totalNet, addRect);
                    space = space + partWidth;

                    Rect rectPrice = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectPrice, price, addRect);
                    space = space + partWidth;

                    Rect rectRatio = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectRatio, tax, addRect);
                } else {
                    top = top + (int) (pageRowHeight / 1.5);
                    int space = 0;
                    Rect rectRatio = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectRatio, tax, addRect);
                    space = space + partWidth;

                    Rect rectPrice = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectPrice, price, addRect);
                    space = space + partWidth;

                    Rect rectTotalNet = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectTotalNet, totalNet, addRect);
                    space = space + partWidth;

                    Rect rectTotal = new Rect(space, top, space + partWidth, top + pageRowHeight);
                    rectTextCenter(canvas, rectTotal, total, addRect);
                }
            }
        } catch (Exception e) {
            Global.addError("409", e);
        }
        return top;
    }

    /**
     * Prints the totals block and returns one row past the top of the net line. A value counts as
     * absent only when it is exactly the string "0", so callers must pass that form for zero
     * amounts.
     */
    public int drawTotal(Canvas canvas, int top, String discount, String dep, String tax, String total, String totalNet) {
        boolean addRect = false;

        if (isUseRightLang()) {
            // The gross total line appears only when at least one of discount, extra or tax is
            // present; otherwise only the net line is printed.
            if (!discount.equals("0") || !dep.equals("0") || !tax.equals("0")) {
                top = top + pageRowHeight;
                Rect rectTotal = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                // Right-to-left lines are right-aligned; the branch below uses left alignment with
                // the same order and spacing.
                rectTextRight(canvas, rectTotal, getLangName(R.string.total) + ": " + total, addRect);
            }

            if (!discount.equals("0")) {
                top = top + pageRowHeight;
                Rect rectDiscount = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, rectDiscount, getLangName(R.string.discount1) + ": " + discount, addRect);
            }

            if (!dep.equals("0")) {
                top = top + pageRowHeight;
                Rect rectDep = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, rectDep, getLangName(R.string.acc_extra) + ": " + dep, addRect);
            }

            if (!tax.equals("0")) {
                top = top + pageRowHeight;
                Rect rectTax = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, rectTax, getLangName(R.string.tax) + ": " + tax, addRect);
            }

            top = top + pageRowHeight;
            // The net line is framed and centred in a box 1.5 rows tall. The returned position
            // advances by only one row from its top.
            Rect rectTotalNet = new Rect(0, top, canvas.getWidth(), top + (int) (pageRowHeight * 1.5));
            rectTextCenter(canvas, rectTotalNet, getLangName(R.string.net) + ": " + totalNet, true);

        } else {
            if (!discount.equals("0") || !dep.equals("0") || !tax.equals("0")) {
                top = top + pageRowHeight;
                Rect rectTotal = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, rectTotal, getLangName(R.string.total) + ": " + total, addRect);
            }

            if (!discount.equals("0")) {
                top = top + pageRowHeight;
                Rect rectDiscount = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, rectDiscount, getLangName(R.string.discount1) + ": " + discount, addRect);
            }

            if (!dep.equals("0")) {
                top = top + pageRowHeight;
                Rect rectDep = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, rectDep, getLangName(R.string.acc_extra) + ": " + dep, addRect);
            }

            if (!tax.equals("0")) {
                top = top + pageRowHeight;
                Rect rectTax = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, rectTax, getLangName(R.string.tax) + ": " + tax, addRect);
            }

            top = top + pageRowHeight;
            Rect rectTotalNet = new Rect(0, top, canvas.getWidth(), top + (int) (pageRowHeight * 1.5));
            rectTextCenter(canvas, rectTotalNet, getLangName(R.string.net) + ": " + totalNet, true);
        }

        return top + pageRowHeight;
    }

    /**
     * Looks up the customer's phone, mobile, address and notes, then prints each non-empty one on
     * its own labelled row, aligned to the reading side. It returns one row past the last printed
     * row, or the current `top` if an exception occurs.
     */
    public int drawCustInfo(Canvas canvas, String custGuid, int top) {
        int top_temp = 0;
        try {
            String phone = "";
            String mobile = "";
            String address = "";
            String notes = "";

            // The GUID is concatenated into the query text as given.
            String sql = " select Phone, Mobile, Address, Notes" +
                    " from Customers" +
                    " where GUID = '" + custGuid + "'";
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                // With no matching customer all four values stay empty, nothing is printed, and
                // the result is still `top` plus one row.
                if (!c.isAfterLast()) {
                    phone = c.getStr("Phone");
                    mobile = c.getStr("Mobile");
                    address = c.getStr("Address");
                    notes = c.getStr("Notes");
                }
            } finally {
                if (c != null)
                    c.close();
            }

            boolean addRect = false;
            if (isUseRightLang()) {
                if (!phone.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    // Resizing is on for these rows, so a long address can shrink or wrap into two
                    // half-height lines within its row.
                    rectTextRight(canvas, rect, getLangName(R.string.phone) + ": " + phone, addRect, true);
                }

                if (!mobile.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.mobile) + ": " + mobile, addRect, true);
                }

                if (!address.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.address) + ": " + address, addRect, true);
                }

                if (!notes.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + notes, addRect, true);
                }
            } else {
                if (!phone.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.phone) + ": " + phone, addRect, true);
                }

                if (!mobile.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.mobile) + ": " + mobile, addRect, true);
                }

                if (!address.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.address) + ": " + address, addRect, true);
                }

                if (!notes.equals("")) {
                    top = top + pageRowHeight;
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + notes, addRect, true);
                }
            }

            // Adds one extra row below the last printed line, even when no line was printed.
            top_temp = top + pageRowHeight;
        } catch (Exception e) {
            Global.addError("066", e);
            // After an error the caller gets the position reached so far, so later sections
            // continue below whatever rows were drawn.
            top_temp = top;
        }
        return top_temp;
    }

}
