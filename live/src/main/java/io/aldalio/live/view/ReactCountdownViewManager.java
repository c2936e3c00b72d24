/*
 * Exposes ReactCountdownView to React Native as RCTCountDownView. Props from JS go to the view
 * setters, and once each batch of props is applied the countdown restarts with the stored values.
 * When the countdown ends, the listener added in addEventEmitters sends an onTimeout event
 * carrying the param prop, and the command named cannel cancels the timer.
 */
package io.aldalio.live.view;

import android.os.SystemClock;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.common.annotations.VisibleForTesting;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.Map;

import javax.annotation.Nullable;

public class ReactCountdownViewManager extends SimpleViewManager<ReactCountdownView> {

    public static final int COMMAND_CANCEL = 1;

    @VisibleForTesting
    public static final String REACT_CLASS = "RCTCountDownView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactCountdownView createViewInstance(ThemedReactContext reactContext) {
        return new ReactCountdownView(reactContext);
    }


    @Override
    protected void onAfterUpdateTransaction(ReactCountdownView view) {
        super.onAfterUpdateTransaction(view);
        // Any prop change, even a text colour, restarts the countdown from the stored full
        // duration rather than the time left.
        view.start();
    }

    @Override
    public void updateExtraData(ReactCountdownView root, Object extraData) {

    }

    @ReactProp(name = "param")
    public void setParam(ReactCountdownView view, ReadableMap param) {
        if(param != null) {
            // Kept as the view tag so the end listener can read it back; a null map leaves the
            // earlier tag in place.
            view.setTag(param);
        }
    }

    @ReactProp(name = "uitype", defaultInt = 0)
    public void setUitype(ReactCountdownView view, Integer uitype) {
        view.setFormat(uitype);
    }

    @ReactProp(name = "timeTextColor", customType = "Color")
    public void setTimeTextColor(ReactCountdownView view, @Nullable Integer timeTextColor) {
        if(timeTextColor != null) {
            view.setTextColor(timeTextColor);
        }
    }
    @ReactProp(name = "fontsize",defaultInt = 12)
    public void setFontsize(ReactCountdownView view, Integer fontsize) {
        // Sizes of 0 or less are ignored and the previous size stays; the same holds for interval
        // and timems below.
        if(fontsize>0) {
            view.setTextSize(fontsize);
        }
    }
    @ReactProp(name = "interval",defaultInt = 50)
    public void setInterval(ReactCountdownView view, Integer interval) {
        if(interval>0) {
            // Values from 1 to 20 still end up as 70 inside start; the default 50 passes through
            // unchanged.
            view.setCountDownInterval(interval);
        }
    }
    @ReactProp(name = "timems")
    public void setTimems(ReactCountdownView view, Integer millisecond) {
        if(millisecond>0) {
            view.setMillisUntilFinished(millisecond);
        }
    }




    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // The registration name equals the event name, so JS listens through an onTimeout prop.
        return MapBuilder.of(
                TimeoutEvent.EVENT_NAME,
                MapBuilder.of("registrationName", TimeoutEvent.EVENT_NAME));
    }
    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final ReactCountdownView view) {
        final EventDispatcher mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        view.setOnCountdownEndListener(new ReactCountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(ReactCountdownView cv) {
                Object param = cv.getTag();
                // A tag that is not a ReadableMap, for example when no param was ever set, sends
                // the event with null, which TimeoutEvent turns into an empty map.
                if(!(param instanceof ReadableMap)){
                    mEventDispatcher.dispatchEvent(new TimeoutEvent(view.getId(), SystemClock.uptimeMillis(), null));
                }else {
                    mEventDispatcher.dispatchEvent(new TimeoutEvent(view.getId(), SystemClock.uptimeMillis(), (ReadableMap) param));
                }

            }
        });
    }

    @Override
    public
    @Nullable
    Map<String, Integer> getCommandsMap() {
        // JS must use the key exactly as spelled here; it maps to COMMAND_CANCEL.
        return MapBuilder.of(
                "cannel",
                COMMAND_CANCEL);
    }

    @Override
    public void receiveCommand(ReactCountdownView view, int commandId, @Nullable ReadableArray args) {
        // Command ids other than COMMAND_CANCEL are ignored.
        switch (commandId){
            case COMMAND_CANCEL:
                view.cancel();
                break;
        }
    }
}
