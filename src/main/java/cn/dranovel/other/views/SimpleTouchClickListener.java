/*
 * Turns raw touch events on a view into single, double and long click callbacks. onTouch passes
 * every MotionEvent to a GestureDetectorCompat, whose listener forwards recognised gestures to the
 * MyClickCallBack given at construction.
 */
package cn.dranovel.other.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public class SimpleTouchClickListener implements View.OnTouchListener{
    private GestureDetectorCompat mGestureDetector;

    public interface MyClickCallBack {
        void onSingleClicked();
        void onDoubleClicked();
        void onLongClicked();
    }


    public SimpleTouchClickListener(Context context, final MyClickCallBack myClickCallBack){
        //单击、双击、长击
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener(){
            // Returning true here makes onTouch return true for ACTION_DOWN, so the view keeps
            // delivering the rest of the gesture and taps or long presses can be recognised.
            @Override
            public boolean onDown(MotionEvent e){
                //返回 true 以接收后续的手势事件
                return true;
            }

            public boolean onDoubleTap(MotionEvent e){
                if ( myClickCallBack != null ){
                    myClickCallBack.onDoubleClicked();
                    return true;
                }
                return false;
            }

            public void onLongPress(MotionEvent e){
                if ( myClickCallBack != null ){
                    myClickCallBack.onLongClicked();
                }
            }

            // This fires only after the double-tap timeout passes with no second tap, so a double
            // tap never also yields a single click. With a null callback it returns false.
            public boolean onSingleTapConfirmed(MotionEvent e){
                if ( myClickCallBack != null ){
                    myClickCallBack.onSingleClicked();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        return mGestureDetector.onTouchEvent(event);
    }
}
