/*
 * Shows report bitmaps as a vertical stack of images, and lets the user print, share, or keep the
 * current size and bold choices as defaults. Callers attach a bitmap with setImageReport before
 * starting this activity. onCreate first tries the "image" extra through reloadImage, then falls
 * back to reloadImageHold, which copies and empties the static reportBmp. From then on the
 * activity owns its copies in reportBmpHold until onDestroy frees them. reload redraws those
 * copies on the UI thread behind a progress dialog.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class GeneralPreview extends ArbDbStyleActivity {
	private boolean isBold = false;
	/**
	 * A static hand-off slot between setImageReport and the next preview's onCreate, which copies
	 * it and then sets it to null.
	 */
	public static Bitmap[] reportBmp;
	private Bitmap[] reportBmpHold;
	private int printSize;	
	/**
	 * Stops overlapping reloads: while one is pending, further calls do nothing.
	 */
	private boolean isReload = false;
	private String printerGUID;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

		try {
	        Bundle extras = getIntent().getExtras(); 
	        // If the activity was started without extras, this throws, and the catch below logs
	        // it, skipping the rest of setup.
	        printerGUID = extras.getString("printerGUID");
	        
			TextView textTitle = (TextView) findViewById(R.id.textTitle);			
			textTitle.setText(Global.getLang(R.string.preview));
			textTitle.setOnClickListener(new title_click());

			Global.setLayoutLang(this, R.id.layout_main);	
			Global.setColorLayout(this, R.id.layout_main, true);
			
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
			
			ImageView imagePrint = (ImageView) findViewById(R.id.imagePrint);
			imagePrint.setOnClickListener(new print_click());
			
			ImageView imageShare = (ImageView) findViewById(R.id.imageShare);					
			imageShare.setOnClickListener(new share_click());

			ImageView imageSave = (ImageView) findViewById(R.id.imageSave);					
			imageSave.setOnClickListener(new save_click());
				
			isBold = Setting.isPrintBold;			
			
			final CheckBox checkBold = (CheckBox) 
			     	findViewById(R.id.checkBold);

			checkBold.setChecked(isBold);
			
			checkBold.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					isBold = checkBold.isChecked();
					reload();
				}				
			});
			
			
			printSize = Setting.printSize;
			

			final SeekBar  seekSize = (SeekBar)findViewById(R.id.seekSize);

			// The saved size is set before the listener is attached, so restoring it does not
			// trigger a reload.
			seekSize.setProgress(printSize);	
													
			seekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
									
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
						
				}
				
				@Override
				public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
					// Every progress step calls reload, but steps that arrive while a reload is
					// pending are dropped by isReload.
					printSize = arg1;	
					
					reload();
				}
			});
						
			// The held images are reset first so that the null check below shows whether
			// reloadImage found the extra.
			reportBmpHold = null;
			
			reloadImage();
			
			if (reportBmpHold == null) {
				reloadImageHold();												
			}
			
			reload();
		} 
		catch (Exception e) {
			Global.addError("159",e);			
    	}			
    }

    public static void setImageReport(Intent mInt, Bitmap bmp, String guid) {
		try {
			// small images travel in the intent, large ones through the static field
			if (bmp.getHeight() < 3000) {
		  		// Example: a bitmap 2999 pixels tall is compressed into the extra at JPEG quality
		  		// 100, while one 3000 pixels tall is copied into reportBmp instead.
		  		ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		  		byte[] byteArray = stream.toByteArray();				
		  		mInt.putExtra("image",byteArray);	
			}
			else {
				reportBmp = new Bitmap[1];
				reportBmp[0] = Bitmap.createBitmap(bmp);								
			}
			// The printer id is attached in both branches.
			mInt.putExtra("printerGUID", guid);
			
		} catch (Exception e) {
			Global.addError("149",e);			
		}
    }
    
    private void reloadImage() {
		try {
			// With no "image" extra, byteArray is null and the exception is swallowed, so
			// reportBmpHold stays null and onCreate falls back to reloadImageHold.
			byte[] byteArray = getIntent().getByteArrayExtra("image");
			Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			reportBmpHold = new Bitmap[1];
			reportBmpHold[0] = Bitmap.createBitmap(bmp);												
		} 
		catch (Exception e) {
		}			    	
    }
   
    private void reloadImageHold() {
		try {
			
			// Each bitmap is copied, then the original is freed and the static field cleared, so a
			// later preview cannot pick up the same images.
			if (reportBmp != null) {
				reportBmpHold = new Bitmap[reportBmp.length];

				for (int i = 0; i < reportBmp.length; i++) {
					reportBmpHold[i] = Bitmap.createBitmap(reportBmp[i]);								
					Global.freeBitmap(reportBmp[i]);
					reportBmp[i] = null;
				}

				reportBmp = null;
			}						
		} 
		catch (Exception e) {
			Global.addError("161",e);			
		}
    }
    
    private void reload() {
    	if (!isReload) {
    		isReload = true;
    		final ProgressDialog dialog = ProgressDialog.show(GeneralPreview.this, "", 
    	            "Loading. Please wait...", true);
		    	
    		Thread loadThread = new Thread() {
                public void run() {
                	try {
				    	// The worker thread only pauses briefly, then posts the redraw back to the
				    	// UI thread, because views may only be changed there.
				    	sleep(1);						    	
				    		
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (reportBmpHold != null) {
									LinearLayout layoutPreview = (LinearLayout)GeneralPreview.this.findViewById(R.id.layoutPreview);		
									// Clearing the layout first keeps repeated reloads from
									// stacking duplicate images. Null entries are skipped, and
									// each image gets 10 pixels of bottom padding.
									layoutPreview.removeAllViews();
									for(int i = 0;i < reportBmpHold.length; i++) {
										if (reportBmpHold[i] != null) {
											ImageView imageView = new ImageView(GeneralPreview.this);
	
											imageView.setImageBitmap(reportBmpHold[i]);
											imageView.setPadding(0, 0, 0, 10);
											layoutPreview.addView(imageView);				    								
										}
									}    								
								}		    						
								// The flag is cleared and the dialog closed only inside the UI
								// runnable, after the images have been laid out.
								isReload = false;
								dialog.cancel();
							}
						});						    	    									
	    				} 
	    				catch (Exception e) {
	    					Global.addError("358",e);			
	    			}			    	
                }
            };

            loadThread.start(); 
    	}
    } 
    
    
    /**
     * Inserts the bitmap into the MediaStore images collection, titled with its index, and parses
     * the returned string into a Uri.
     */
    private  Uri getImageUri(Bitmap inImage, int i) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, Integer.toString(i), null);
        Uri res = Uri.parse(path);
        
        return res;
    }  
    
    /**
     * Frees the copies this activity owns before the superclass teardown.
     */
    @Override
    public void onDestroy(){  
		try {
			if (reportBmpHold != null) {
				for(int i = 0;i < reportBmpHold.length; i++) {
					if (reportBmpHold[i] != null) {
						Global.freeBitmap(reportBmpHold[i]);
						reportBmpHold[i] = null;
					}
				}
				reportBmpHold = null;
			}
		}
		catch (Exception e) {
			Global.addError("339",e);			
		}			

    	super.onDestroy();
    }
    
	/**
	 * Saves the current size and bold flag as defaults for later previews.
	 */
	private class save_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Setting.setPrintSize(printSize);
			Setting.setPrintBold(isBold);								
		}				
	}

	/**
	 * Builds one Uri per non-null image and offers them together as JPEGs through a chooser.
	 */
	private class share_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (reportBmpHold != null) {
				try {
			   		ArrayList<Uri> files = new ArrayList<Uri>();
			        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
			        share.setType("image/jpeg");
					for(int i = 0;i < reportBmpHold.length; i++) {
						if (reportBmpHold[i] != null) {
							files.add(getImageUri(reportBmpHold[i],i));
						}
					}
			        
				   share.putParcelableArrayListExtra(Intent.EXTRA_STREAM,files);				
			        startActivity(Intent.createChooser(share, "Share Image"));
							
				}
				catch (Exception e) {
					Global.addError("359",e);			
				}	
			}
		}				
	}

	private class print_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Bitmap bmp;
				// Pages are sent from last to first, each as a fresh copy, so the held bitmaps
				// remain for redisplay.
				for(int i = reportBmpHold.length - 1;i >= 0; i--) {
					if (reportBmpHold[i] != null) {
						bmp = Bitmap.createBitmap(reportBmpHold[i]);								
						Global.printerGlobal.printReport(bmp, printerGUID);		        		
					}
				}	
			} catch (Exception e) {
				Global.addError("360",e);			
			}
		}				
	}

	private class title_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {			
		}				
	}
	
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();									
		}				
	}

}
