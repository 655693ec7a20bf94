package com.dortarix.drunkenguy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class MainDrawView extends SurfaceView implements SurfaceHolder.Callback  {

	    // Projects an item's depth (latE6), horizontal offset (lngE6) and height (lzzE6)
	    // onto the canvas, scaling the bitmap size by its distance.
	    private RectF getTranslatedCoor(int latE6, int lngE6, int lzzE6, int canvas_width, int canvas_height, int bm_width, int bm_height){
	    		
			double width = canvas_width / 2.0;
			double height = canvas_height / 2.0;
			float w, h, wsize, hsize;
			
			float _lat = (float) (latE6 / 10.0);
			// Zero or negative depth would divide by zero or flip the projection, so it is treated
			// as very near. The size cap below then bounds the result.
			if(_lat < 0.000001)
				_lat = 0.000001f;
	    	
			// lngE6 shifts the item sideways by lngE6/10 * (width/_lat). With width 400, lngE6 100
			// and latE6 1000, w = 10 * 4 + 400 = 440.
			w = (float) ((lngE6 / 10.0) * width / _lat + width);
			// The ground line runs from 3/4 of the height up to the vertical centre, reached when
			// _lat is 1000; lzzE6 lifts the item in proportion to 1/_lat. On an 800x480 canvas:
			// latE6 1000 gives _lat 100, so h = 360 - 12 = 348, while latE6 10000 gives h = 240.
			h = (float) ((height + canvas_height / 4.0) - ((float) (_lat / 1000.0) * (canvas_height / 4.0) + lzzE6 * 100 / _lat));

			// Size falls off as 500/_lat, so the bitmap is drawn at natural size when _lat is 500.
			// At _lat 1000 a 100px bitmap becomes 50px.
			wsize = (float) (bm_width * 500.0/_lat);
			hsize = (float) (bm_height * 500.0/_lat);
			
			// finally, limiting the max size
			if(wsize > bm_width * 2){
				// Width passes 2x exactly when height does, because both scale by the same
				// 500/_lat, so clamping both keeps the aspect ratio.
				wsize = bm_width  * 2;
				hsize = bm_height * 2;
			}
			
			return new RectF(w - wsize/2, h - hsize/2, w + wsize/2, h + hsize/2);
		}

	
	/** The thread that actually draws the animation */
	private MainDrawThread thread;

	public MainDrawThread getThread() {
		return thread;
	}

	public MainDrawView(Context context) {
		super(context);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Standard window-focus override. Notice focus lost so we can pause on focus lost.
	 * e.g. user switches to take a call.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus && this.thread != null)
			thread.pause();
	}

	/**
	 * Callback invoked when the surface dimensions change.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (this.thread != null) {
			thread.setSurfaceSize(width, height);
		}
	}

	/**
	 * Callback invoked when the Surface has been created and is ready to be used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
			
			// A finished Thread cannot be restarted, so each new surface gets a new draw thread.
			this.thread = new MainDrawThread(holder);
			thread.setRunning(true);
			thread.start();
	}

	/**
	 * Callback invoked when the Surface has been destroyed and must no longer be touched. WARNING: after this method returns, the Surface/Canvas must never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (this.thread != null) {
			boolean retry = true;
			thread.setRunning(false);
			// Waits until the draw thread has ended, so the surface is never touched after this
			// method returns.
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** Paints the scene on the surface in the background. */
	class MainDrawThread extends Thread {

		
		/** Indicate whether the surface has been created & is ready to draw */
		// Volatile, as other threads set them and the paused loop must see them change.
		private volatile boolean mRun;
		private volatile boolean isPaused;
		
		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;
		

		public MainDrawThread(SurfaceHolder surfaceHolder) {
			this.mSurfaceHolder = surfaceHolder;
		}
				
		@Override
		public void run(){

			while (this.mRun) {
				if(!isPaused){
                   Canvas c = null;
                   try {
                         // lockCanvas can return null, and doDraw skips a null canvas.
                         c = mSurfaceHolder.lockCanvas(null);
                         synchronized (mSurfaceHolder) {
                               this.doDraw(c); // do Draw work. 
                         }
                   } finally {
                         // do this, or another view on the same surface will never get a change to draw
                         if (c != null)
                               this.mSurfaceHolder.unlockCanvasAndPost(c);
                   }
				}
                   
			}
		}
		
		public void pause(){
			this.isPaused = true;
		}
		
		public void setRunning(boolean b) {
			// Resuming goes through setRunning, which also clears the pause set on focus loss.
			isPaused = false;
			this.mRun = b;
			
		}
		public void setSurfaceSize(int width, int height) {

		}
		
		
		private void doDraw(Canvas canvas) {
			
			if(canvas != null){
				try {
					// Each later layer is painted over the earlier ones.
					this.drawBackground(canvas); // This should go first.
					this.drawTarget(canvas);
					this.drawTrace(canvas);
					
					this.drawObject(canvas);
					this.drawAR(canvas);
					
				}catch(Exception e){
				}
			}
		}
		
		
		
		private void drawBackground(Canvas canvas){
			if(Core.background_bitmap != null){
				RectF rect = new RectF();
				
				rect.top = 0f;
				rect.bottom = canvas.getHeight();
				rect.left = 0f;
				rect.right = canvas.getWidth();
				
				canvas.drawBitmap(Core.background_bitmap, null, rect, null);
			}
		}
		
		
		
		private void drawObject(Canvas canvas){
		   	
			if(Core.objectItem != null){
			    	int canvas_width = canvas.getWidth();
			    	int canvas_height = canvas.getHeight();
			    
			    	RectF rect;
		    		try {
		    			rect = getTranslatedCoor( Core.objectItem.latE6, Core.objectItem.lngE6, Core.objectItem.lzzE6, canvas_width, canvas_height, Core.objectItem.width, Core.objectItem.height);
		    			
		    			canvas.drawBitmap(Core.objectItem.bm, null, rect, null);
		    			
		    			if(Core.objectItem.isHit){
			    			if(Core.rand.nextInt(2) == 0)
			    				canvas.drawText("NO",  rect.centerX(), rect.centerY(), Core.objectItem.dotYellowPaint);
			    			else
			    				canvas.drawText("What are you doing!", rect.centerX(), rect.centerY(), Core.objectItem.dotYellowPaint);
		    			}
		    		}
		    		catch(Exception e){}
		    	}
            
		}
		
		private void drawTarget(Canvas canvas){
		   	
			if(Core.targetItem != null){
		    	int canvas_width = canvas.getWidth();
		    	int canvas_height = canvas.getHeight();
		    	
		    	// then, we need to draw the target on the canvas.
		    	RectF rect;
	    		try {
	    			rect = getTranslatedCoor( Core.targetItem.latE6, Core.targetItem.lngE6, Core.targetItem.lzzE6, canvas_width, canvas_height, Core.targetItem.width, Core.targetItem.height);
	    			
	    			canvas.drawBitmap(Core.targetItem.bm, null, rect, null);
	    			
	    			if(Core.targetItem.isHit){
		    			// A comboNum of zero or below shows no text.
		    			if(Core.comboNum > 1)
		    				canvas.drawText("Combo " + Core.comboNum,  rect.centerX(), rect.centerY()/2, Core.targetItem.dotYellowPaint);
		    			else if(Core.comboNum == 1)
		    				canvas.drawText("Ha Ha Ha!",  rect.centerX(), rect.centerY()/2, Core.targetItem.dotYellowPaint);
	    			}
	    		}
	    		catch(Exception e){}
	    	}
          
    	}
		
		private void drawTrace(Canvas canvas){
		   	
    		if(Core.trace_itemlist != null){
		    	int canvas_width = canvas.getWidth();
		    	int canvas_height = canvas.getHeight();
		    	
		    	RectF rect;
		    	int i = 0;
		    	try {
		    		// Re-reads the list on every pass, so a list set to null mid-loop ends the
		    		// loop.
		    		while(Core.trace_itemlist != null && i < Core.trace_itemlist.size())
		    		{
		    			rect = getTranslatedCoor( Core.trace_itemlist.get(i).latE6, Core.trace_itemlist.get(i).lngE6,  Core.trace_itemlist.get(i).lzzE6, canvas_width, canvas_height, Core.trace_itemlist.get(i).width,  Core.trace_itemlist.get(i).height);
		    			canvas.drawBitmap(Core.trace_itemlist.get(i).bm, null, rect, null);	    			
		    			i ++;
		    		}
		    		
		    	}
		    	catch(Exception e){
		    		
		    	}
	    	}
        
    	}
		
		
		private void drawAR(Canvas canvas){
		   	
			if(Core.laser_itemlist != null){
			    	int canvas_width = canvas.getWidth();
			    	int canvas_height = canvas.getHeight();
			    	
			    	for( int i = 0; i < Core.laser_itemlist.size(); i ++){
				    	RectF rect;
			    		Bitmap bm;
			    		Core.ARView arView = Core.laser_itemlist.get(i).arView;
			    		
			    		// An ended arView is not drawn.
			    		if(arView != null && arView.latE6 != Core.ENDED)
			    			try {
			    				if(arView.isHit == false){
			    					// save and restore keep the rotation confined to this one
			    					// bitmap.
			    					canvas.save();
			    					
					    			bm = Core.dish_bitmap_list.get(arView.bmIdx);
		    						// Alternates between entries 0 and 1 every frame, so
		    						// dish_bitmap_list needs at least two bitmaps.
		    						arView.bmIdx = (arView.bmIdx+1) % 2;

					    			rect = getTranslatedCoor( arView.latE6, arView.lngE6, arView.lzzE6, canvas_width, canvas_height, bm.getWidth(), bm.getHeight());
			    					canvas.rotate(arView.tiltDeg, rect.centerX(), rect.centerY());
					    			canvas.drawBitmap(bm, null, rect, null);
			    					canvas.restore();
			    				}
			    				else{
			    					// hit_lng and hit_lzz are read at the same index and must be
			    					// at least as long as hit_lat. Even pieces come from list1 and
			    					// odd pieces from list2, picked at random each frame.
			    					for(int j = 0; j < arView.hit_lat.length; j++){

			    						if(j % 2 == 0)
					    					bm = Core.broken_dish_bitmap_list1.get(Core.rand.nextInt(Core.broken_dish_bitmap_list1.size()));
			    						else
					    					bm = Core.broken_dish_bitmap_list2.get(Core.rand.nextInt(Core.broken_dish_bitmap_list2.size()));
					    				canvas.save();

					    				rect = getTranslatedCoor(arView.hit_lat[j], arView.hit_lng[j], arView.hit_lzz[j], canvas_width, canvas_height, bm.getWidth(), bm.getHeight());
					    				canvas.rotate(arView.tiltDeg, rect.centerX(), rect.centerY());
						    			canvas.drawBitmap(bm, null, rect, null);
					    				canvas.restore();
					    			}
				    			}

			    			}
			    			catch(Exception e){
			    			}
			    	}
        
			}
    	}
	
	}
}
