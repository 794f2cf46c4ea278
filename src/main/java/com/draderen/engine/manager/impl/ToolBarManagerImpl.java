/*
 * Builds a draggable floating toolbar view from a layout. The touch point moves it, and on release
 * it animates to the nearer side of the screen. The window manager, layout params and screen size
 * captured in the constructor are shared by the touch listener and the animation runnable, which
 * both change mParams.x and push it with updateViewLayout. show, hide and release only log a
 * message.
 */
package com.draderen.engine.manager.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.draderen.R;
import com.draderen.manager.ToolBarManager;
import com.draderen.utils.Debug;
import com.draderen.utils.OnMultiClickListener;

public final class ToolBarManagerImpl implements ToolBarManager {

    private WindowManager mWindowManager;
    private LayoutParams mParams;
    private View mToolBar;
    private int screenWidth, screenHeight;
    /**
     * listShow gates dragging and snapping; while it is true, touches leave the position
     * unchanged.
     */
    private boolean listShow, mShow;
    
    public ToolBarManagerImpl(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        
        mToolBar = View.inflate(context, R.layout.draderen_toolbar, null);
        
        mParams = new LayoutParams();
        mParams.width = LayoutParams.WRAP_CONTENT;
        mParams.height = LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input keeps going to the window underneath.
        mParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.type = LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        
        mToolBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final float x = event.getRawX();
                final float y = event.getRawY();
                switch (event.getAction( )) { 
                    case MotionEvent.ACTION_DOWN: 
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // drag the toolbar, coordinates relative to the screen center
                        if (!listShow) {
                            // For example, on a 1080-wide screen a raw x of 900 gives mParams.x =
                            // 360.
                            mParams.x = (int) (x - screenWidth / 2f); 
                            mParams.y = (int) (y - screenHeight / 2f); 
                            mWindowManager.updateViewLayout(mToolBar, mParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP: 
                        // snap to the nearest horizontal edge step by step
                        if (!listShow) {
                            // Integer halves of the width; with width 1080, any x below 0 targets
                            // -540 and any other x targets 540.
                            final float targetX = mParams.x < 0 ? -screenWidth / 2 : screenWidth / 2;
                            mToolBar.post(new Runnable(){
                                @Override
                                public void run() {
                                    // Each pass moves one fifth of the remaining gap and reposts
                                    // itself until within 5 pixels; from x = -100 toward -540 the
                                    // first step moves 88 to -188, as the compound assignment
                                    // truncates to int.
                                    if (Math.abs(mParams.x - targetX) > 5) {
                                        mParams.x -= (mParams.x - targetX) / 5;
                                        mWindowManager.updateViewLayout(mToolBar, mParams);
                                        view.post(this);
                                    }
                                }
                            });
                            break;
                        }
                    default: 
                        break; 
                } 
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
            
        });
        
        mToolBar.setOnClickListener(new OnMultiClickListener() {
            
            @Override
            public void onMultiClick(final View v) {
            }
            
        });

    }

    
    @Override
    public void show() {
    	Debug.e("Do Not Support ToolBar.");
    }

    @Override
    public void hide() {
    	Debug.e("Do Not Support ToolBar.");
    }

    @Override
    public void release() {
    	Debug.e("Do Not Support ToolBar.");
    }
    
}
