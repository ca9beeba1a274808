/*
 * Draws the cells of a printed report onto an Android Canvas. Each helper paints an optional black
 * frame with a filled interior inside a Rect, then places one line of text in it, aligned left,
 * right or centre. Text size comes from previewSize through getFontSizeItem or getFontSizeText,
 * and the typeface comes from getFont. The baseline sits below the rect's vertical centre by a
 * fraction (fontSize) of the measured text height. drawDetails builds one five-column row from
 * these helpers and reverses the column order when Setting.isUseRightLang is set. Each drawing
 * method catches its own exceptions and logs them through Global.addError with a code, so a failed
 * cell is skipped rather than ending the page.
 */
package com.taldavik.accapp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class PaperReportPrint {

    public int pageWidth=500;
    public int pageHeight=10000;
    /**
     * Not a point size but a factor on the measured text-bounds height that sets how far the
     * baseline drops below the rect's centre. At 0.1, text 12 pixels tall is drawn with its
     * baseline 1.2 pixels below centerY.
     */
    public final float fontSize=0.1f;
    /**
     * Base for both text sizes: at the default 5, item text is 10 and normal text is 15. Changing
     * it resizes every cell's text together.
     */
    public int previewSize=5;

    /**
     * Loads the typeface from the app assets on each call. It picks fonts/print_ar.ttf when
     * Setting.indexLangUser is 1 and fonts/print_en.ttf for any other value, and it needs
     * Global.act to be set.
     */
    public Typeface getFont() {

        if (Setting.indexLangUser == 1)
            return Typeface.createFromAsset(Global.act.getAssets(),"fonts/print_ar.ttf");
        else
            return Typeface.createFromAsset(Global.act.getAssets(),"fonts/print_en.ttf");

    }

    public int getFontSizeItem() {
        return previewSize + 5;
    }

    public int getFontSizeText() {
        return previewSize + 10;
    }

    /**
     * Frame thickness in pixels: 2 for bold cells, 1 otherwise. It is the inset applied to the
     * rect before the interior is filled.
     */
    public int getBorder(boolean isBold) {
        return isBold ? 2 : 1;
    }

    /**
     * Centred text at scale 1, the same text size and frame width as the six-argument form called
     * with size 1.
     */
    public void rectTextCenter(Canvas canvas, Rect rect, String txt , boolean isBold, boolean isBorder) {
        this.rectTextCenter(canvas, rect, txt, isBold, isBorder, 1);
    }

    /**
     * size scales both the frame inset and the text. With bold and size 2, the interior is inset 4
     * pixels per side and the text size is 15 × 2 = 30 when previewSize is 5. The Rect passed in
     * is shrunk in place when isBorder is true, so a caller that reuses it sees the inset bounds
     * afterwards.
     */
    public void rectTextCenter(Canvas canvas, Rect rect, String txt, boolean isBold, boolean isBorder, int size) {
        try
        {
            Paint paint = new Paint();
            // The frame comes from two filled rects: the whole rect in black, then the inset rect
            // in white over it. This leaves a black band as wide as getBorder(isBold) × size.
            if (isBorder) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(10f);
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(10f);
                rect.set(rect.left + (getBorder(isBold) * size), rect.top + (getBorder(isBold) * size), rect.right - (getBorder(isBold) * size), rect.bottom - (getBorder(isBold) * size));
                canvas.drawRect(rect, paint);
            }

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getFontSizeText() * size);

            // A bold cell replaces the asset font with the platform's default bold typeface, so
            // bold text does not use the font chosen by getFont.
            if (isBold)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            Rect rect0 = new Rect();
            // Measures the text's pixel bounds at the final size and typeface, and only the height
            // is used, for the baseline offset below. A null txt throws here and goes to the
            // catch.
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            // This is the horizontal centre of the rect, inset if a border was drawn; with CENTER
            // alignment, drawText centres the string on this x. For example, left 62 and right 124
            // give 62 + 31 = 93.
            int xPos = (rect.right - rect.left) / 2;
            xPos = rect.left + xPos;

            // drawText takes a baseline, so the centre line is pushed down by fontSize × size ×
            // text height. For a 40-pixel-high rect at top 0 and text 11 pixels tall at size 1,
            // this gives 20 + 1.1 = 21.1.
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize * size);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("151", ex);
        }
    }

    /**
     * Same frame-then-text sequence as rectTextCenter, but with a fixed scale of 1 and LEFT
     * alignment, so the text starts exactly at the inset left edge. It also shrinks the caller's
     * Rect when isBorder is true.
     */
    public void rectTextLeft(Canvas canvas, Rect rect, String txt, boolean isBold, boolean isBorder) {
        try
        {
            Paint paint = new Paint();
            if (isBorder) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(getBorder(isBold));
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(getBorder(isBold));
                rect.set(rect.left + getBorder(isBold), rect.top + getBorder(isBold), rect.right - getBorder(isBold), rect.bottom - getBorder(isBold));
                canvas.drawRect(rect, paint);
            }

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);

            if (isBold)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            paint.setTextSize(getFontSizeText());

            Rect rect0 = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            int xPos = rect.left;
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("152", ex);
        }
    }

    /**
     * Mirror of rectTextLeft: RIGHT alignment anchors the end of the text at the inset right edge.
     */
    public void rectTextRight(Canvas canvas, Rect rect, String txt, boolean isBold, boolean isBorder) {
        try
        {
            Paint paint = new Paint();
            if (isBorder) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(getBorder(isBold));
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(getBorder(isBold));
                rect.set(rect.left + getBorder(isBold), rect.top + getBorder(isBold), rect.right - getBorder(isBold), rect.bottom - getBorder(isBold));
                canvas.drawRect(rect, paint);
            }
            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(getFontSizeText());

            if (isBold)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            Rect rect0 = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            int xPos = rect.right;
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("153", ex);
        }
    }

    /**
     * Header cell variant, always framed with a 1-pixel black border and filled with the opaque
     * colour 0xFF7788AA. The text is white at item size (previewSize + 5) and starts one pixel
     * inside the already inset rect. The caller's Rect is shrunk by 1 on each side.
     */
    public void rectItemTitleLeft(Canvas canvas, Rect rect, String txt) {
        try
        {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            canvas.drawRect(rect, paint);

            paint.setColor(0xFF7788AA);
            paint.setStrokeWidth(1);
            rect.set(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
            canvas.drawRect(rect, paint);

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(getFontSizeItem());
            // White replaces the black set three lines earlier, giving light text on the coloured
            // fill.
            paint.setColor(Color.WHITE);

            Rect rect0 = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            int xPos = rect.left+1;
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("152", ex);
        }
    }

    /**
     * Right-aligned form of rectItemTitleLeft, with the text ending one pixel inside the inset
     * right edge.
     */
    public void rectItemTitleRight(Canvas canvas, Rect rect, String txt) {
        try
        {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            canvas.drawRect(rect, paint);

            paint.setColor(0xFF7788AA);
            paint.setStrokeWidth(1);
            rect.set(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
            canvas.drawRect(rect, paint);

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(getFontSizeItem());
            paint.setColor(Color.WHITE);

            Rect rect0 = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            int xPos = rect.right-1;
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("152", ex);
        }
    }

    /**
     * Body cell at item size: always a 1-pixel black frame around a white interior, with the text
     * starting one pixel inside it.
     */
    public void rectItemLeft(Canvas canvas, Rect rect, String txt) {
        try
        {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            canvas.drawRect(rect, paint);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1);
            rect.set(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
            canvas.drawRect(rect, paint);

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(getFontSizeItem());

            Rect rect0 = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            int xPos = rect.left+1;
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("152", ex);
        }
    }

    /**
     * Right-aligned form of rectItemLeft, with the text ending one pixel inside the inset right
     * edge.
     */
    public void rectItemRight(Canvas canvas, Rect rect, String txt) {
        try
        {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            canvas.drawRect(rect, paint);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(1);
            rect.set(rect.left+1, rect.top+1, rect.right-1, rect.bottom-1);
            canvas.drawRect(rect, paint);

            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(getFontSizeItem());

            Rect rect0 = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            int xPos = rect.right-1;
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("152", ex);
        }
    }

    /**
     * Item-size counterpart of rectTextRight. The frame is optional, and bold adds a 2-pixel frame
     * and the default bold typeface. The text keeps item size (previewSize + 5) instead of text
     * size.
     */
    public void rectItemRight(Canvas canvas, Rect rect, String txt, boolean isBold, boolean isBorder) {
        try
        {
            Paint paint = new Paint();
            if (isBorder) {

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(getBorder(isBold));
                canvas.drawRect(rect, paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(getBorder(isBold));
                rect.set(rect.left + getBorder(isBold), rect.top + getBorder(isBold), rect.right - getBorder(isBold), rect.bottom - getBorder(isBold));
                canvas.drawRect(rect, paint);
            }
            paint.setTypeface(getFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(getFontSizeItem());

            if (isBold)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            Rect rect0 = new Rect();
            paint.getTextBounds(txt, 0, txt.length(), rect0);

            int xPos = rect.right;
            float yPos = rect.centerY();
            yPos = yPos + (rect0.height() * fontSize);
            canvas.drawText(txt, xPos, yPos, paint);
        }
        catch (Exception ex)
        {
            Global.addError("153", ex);
        }
    }

    /**
     * Splits the canvas width into eighths: name gets three, quantity, price and total get one
     * each, and the note column takes the rest, including the integer-division remainder. For a
     * 500-pixel canvas, width4 is 62, giving 186, 62, 62, 62 and 500 - 372 = 128. Each cell is a
     * fresh Rect of the given height at top, drawn with rectTextCenter at scale 1.
     */
    public void drawDetails(Canvas canvas, int top, int height, boolean isBold, boolean isBorder, String name, String qty, String price, String total, String note) {
        int width4 = canvas.getWidth() / 8;
        int widthName = width4 * 3;
        int widthQty = width4;
        int widthPrice = width4;
        int widthTotal = width4;
        int widthNote = canvas.getWidth() - (widthName + widthQty + widthPrice + widthTotal);

        // Right-to-left layouts place the same widths in reverse order from x = 0, note first and
        // name last, so name ends at the right edge.
        if (Setting.isUseRightLang)
        {
            int left = 0;
            Rect rect2 = new Rect(left, top, left + widthNote, top + height);
            rectTextCenter(canvas, rect2, note, isBold, isBorder);

            left = left + widthNote;
            rect2 = new Rect(left, top, left + widthTotal, top + height);
            rectTextCenter(canvas, rect2, total, isBold, isBorder);

            left = left + widthTotal;
            rect2 = new Rect(left, top, left + widthPrice, top + height);
            rectTextCenter(canvas, rect2, price, isBold, isBorder);

            left = left + widthPrice;
            rect2 = new Rect(left, top, left + widthQty, top + height);
            rectTextCenter(canvas, rect2, qty, isBold, isBorder);

            left = left + widthQty;
            rect2 = new Rect(left, top, left + widthName, top + height);
            rectTextCenter(canvas, rect2, name, isBold, isBorder);
        }
        else
            {
            // Left-to-right order: each column starts where the previous one ended, so the five
            // cells cover the full width with no gaps.
            int left = 0;
            Rect rect1 = new Rect(left, top, left + widthName, top + height);
            rectTextCenter(canvas, rect1, name, isBold, isBorder);

            left = left + widthName;
            rect1 = new Rect(left, top, left + widthQty, top + height);
            rectTextCenter(canvas, rect1, qty, isBold, isBorder);

            left = left + widthQty;
            rect1 = new Rect(left, top, left + widthPrice, top + height);
            rectTextCenter(canvas, rect1, price, isBold, isBorder);

            left = left + widthPrice;
            rect1 = new Rect(left, top, left + widthTotal, top + height);
            rectTextCenter(canvas, rect1, total, isBold, isBorder);

            left = left + widthTotal;
            rect1 = new Rect(left, top, left + widthNote, top + height);
            rectTextCenter(canvas, rect1, note, isBold, isBorder);
        }
    }

}
