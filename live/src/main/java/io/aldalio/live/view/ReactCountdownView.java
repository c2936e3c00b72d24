/*
 * Shows a countdown as text for React Native. A CountDownTimer calls updateText on every tick,
 * which splits the remaining milliseconds into fields and formats them with the pattern chosen by
 * setFormat. Duration and interval are stored by their setters and only take effect on the next
 * start, which replaces any running timer. When the timer finishes, the text drops to zero and the
 * end listener, if set, is called.
 */
package io.aldalio.live.view;

import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.uimanager.ThemedReactContext;

public class ReactCountdownView extends TextView {

    /**
     * Keys 0 to 3 only; any other key makes format null, and updateText then shows an empty
     * string.
     */
    private static final SparseArray<String> FORMATS;
    static {
        FORMATS = new SparseArray<String>(){
            {
                this.put(0,"%02d:%02d:%02d");
                this.put(1,"%02d分%02d秒%02d");
                this.put(2,"%02d时%02d分%02d秒%02d");
                this.put(3,"%02d:%02d:%02d:%02d");
            }
        };
    }


    private CountDownTimer countDownTimer;

    private long millisUntilFinished;
    private String format;
    private int countDownInterval;
    /**
     * Chooses how many values updateText passes: keys 2 and 3 pass hours as well, and all other
     * keys pass three values.
     */
    private int key;

    public ReactCountdownView(ThemedReactContext context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        format = FORMATS.get(0);
    }

    public void setFormat(int key) {
        format = FORMATS.get(key);
        this.key = key;
    }


    /**
     * Keys 0 and 1 print minutes, seconds and the last field with no hours; keys 2 and 3 add
     * hours. Hours wrap at one day. Example: 3,723,456 ms gives 1 h, 2 min, 3 s and 45, since the
     * last field is the hundredths of a second.
     */
    private void updateText(long millisUntilFinished){
        int mhour = (int) ((millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
        int mMinute = (int) ((millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60));
        int mSecond = (int) ((millisUntilFinished % (1000 * 60)) / 1000);
        int mMillisecond = (int) ((millisUntilFinished % 1000) / 10);
        if(format != null) {
            String sDate = null;
            if(key==2|| key==3){
                sDate = String.format(format,mhour,mMinute, mSecond,  mMillisecond);
                setTextByPost(sDate);
            }else {
                sDate = String.format(format,  mMinute, mSecond,  mMillisecond);
                setTextByPost(sDate);
            }
        }else {
            setTextByPost("");
        }
    }

    /**
     * The text is posted to the view's message queue instead of being set at once, so it is
     * applied on the UI thread whatever thread calls this.
     */
    private void setTextByPost(final String text){
        post(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }


    private OnCountdownEndListener onCountdownEndListener;
    interface OnCountdownEndListener{
        void onEnd(ReactCountdownView cv);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener onCountdownEndListener){
        this.onCountdownEndListener = onCountdownEndListener;
    }

    public void setCountDownInterval(int countDownInterval){
        this.countDownInterval = countDownInterval;
    }
    public void setMillisUntilFinished(long millisUntilFinished){
        this.millisUntilFinished = millisUntilFinished;
    }
    public void start(){
        // Intervals of 20 ms or less, including the unset 0, become 70 ms; 21 stays 21.
        if(countDownInterval<=20){
            countDownInterval = 70;
        }
        // Cancelling first means only one timer can drive this view.
        cancel();
        countDownTimer = new CountDownTimer(millisUntilFinished, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateText(0);
                if(onCountdownEndListener!=null){
                    onCountdownEndListener.onEnd(ReactCountdownView.this);
                }
            }
        };
        // Draws the full duration before the first tick arrives.
        updateText(millisUntilFinished);
        countDownTimer.start();
    }
    public void cancel(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
