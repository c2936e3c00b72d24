/*
 * Carries the param map of a finished countdown and sends it to JS as the onTimeout event, nested
 * under the key param, for the view's tag.
 */
package io.aldalio.live.view;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class TimeoutEvent extends Event<TimeoutEvent> {

    public static final String EVENT_NAME = "onTimeout";

    private final WritableMap paramValue;

    public TimeoutEvent(int viewId, long timestampMs,ReadableMap param) {
        super(viewId, timestampMs);
        paramValue = new WritableNativeMap();
        // With a null param the map stays empty, so JS still receives a param object.
        if(param != null) {
            paramValue.merge(param);
        }
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {

        WritableMap event = new WritableNativeMap();
        event.putMap("param",paramValue);

        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
