/*
 * Forwards game analytics events to the Facebook App Events logger through static methods that
 * share one activity and one logger. Init must run first: it stores the activity, creates the
 * logger and records an app activation. Until then every event method returns without logging,
 * because each one checks m_kAC for null. Most helpers build a Bundle with fixed parameter keys
 * and pass it to logEvent. The checkout, purchase and spent-credits helpers call the logger
 * directly so they can attach a value or price, and FBEvent turns an arbitrary JSONObject into a
 * Bundle first.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONObject;

public class JFBAppEvent {
    static final String TAG = "JFBAppEvent";

    /**
     * Set only by Init; null serves as the not-initialised flag that every logging method checks
     * before touching the logger.
     */
    private static Activity m_kAC = null;
    /**
     * Created in Init from the stored activity and used by all logging paths; it is public, so
     * outside code can also reach it.
     */
    public static AppEventsLogger m_Eventlogger = null;

    /**
     * Calling Init again replaces both the activity and the logger and records another activation.
     */
    public static void Init(Activity pActivity) {
        m_kAC = pActivity;
        m_Eventlogger = AppEventsLogger.newLogger(m_kAC);
        // Log an app activation
        AppEventsLogger.activateApp(m_kAC.getApplication());
    }

    /**
     * Members are copied into the Bundle by runtime type, and only String, Integer, Long, Float
     * and Double values are kept, so nested objects, arrays, booleans and JSON null are dropped
     * silently. For example {"lv":3,"name":"a","ok":true} yields a Bundle holding lv=3 and name=a.
     */
    public static void FBEvent(String eventName, JSONObject json) {
        if (m_kAC == null) {
            return;
        }

        Bundle Msg = new Bundle();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            // A failure on one key is printed, and the loop goes on to the next key.
            try {
                String key = iter.next();
                Object value = json.get(key);
                if (value instanceof String)
                    Msg.putString(key, (String) value);
                else if (value instanceof Integer)
                    Msg.putInt(key, (Integer) value);
                else if (value instanceof Long)
                    Msg.putLong(key, (Long) value);
                else if (value instanceof Float)
                    Msg.putFloat(key, (Float) value);
                else if (value instanceof Double)
                    Msg.putDouble(key, (Double) value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If no member had a supported type, the event is logged under its bare name rather than
        // with an empty Bundle.
        if (Msg.isEmpty()) {
            m_Eventlogger.logEvent(eventName);
        } else {
            m_Eventlogger.logEvent(eventName, Msg);
        }
        Log.i(TAG, String.format("FBEvent: %s json: %s", eventName, Msg.toString()));
    }

    /**
     * Shared sink for the helper methods: a null Bundle selects the name-only overload, and each
     * call is also written to logcat.
     */
    public static void logEvent( String _EventName , Bundle _param )
    {
        if( m_kAC == null ){
            return;
        }
        if( _param != null )
        {
            m_Eventlogger.logEvent( _EventName , _param );
            Log.i(TAG, String.format( "FBEvent: %s parm: %s" , _EventName , _param.toString() ));
        }
        else
        {
            m_Eventlogger.logEvent( _EventName );
            Log.i(TAG, String.format( "FBEvent: %s parm: null" , _EventName ));
        }
    }

    /**
     * This event and the tap_to_start event use names without the fb_mobile_ prefix and carry no
     * parameters.
     */
    public static void FBEventPatchStart()
    {
        if( m_kAC == null ){
            return;
        }
        logEvent( "patch_start" , null );
    }

    public static void FBEventPatchEnd()
    {
        if( m_kAC == null ){
            return;
        }
        logEvent( "patch_end" , null );
    }

    public static void FBEventTouchStart()
    {
        if( m_kAC == null ){
            return;
        }
        logEvent( "tap_to_start" , null );
    }

    /**
     * The level is sent as a string under fb_level, so callers must format numeric levels
     * themselves.
     */
    public static void FBEventAchievedLevel( String _Level )
    {
        if( m_kAC == null ){
            return;
        }
        Bundle param = new Bundle();
        param.putString( "fb_level", _Level );
        logEvent( "fb_mobile_level_achieved" , param );
    }

    public static void FBEventAccountMakeTry( String _Method)
    {
        if( m_kAC == null ){
            return;
        }

        Bundle param = new Bundle();
        param.putString( "fb_registration_method", _Method );
        logEvent( "fb_mobile_try_registration" , param );
    }

    public static void FBEventAccountMakeOk( String _Method)
    {
        if( m_kAC == null ){
            return;
        }

        Bundle param = new Bundle();
        param.putString( "fb_registration_method", _Method );
        logEvent( "fb_mobile_complete_registration" , param );
    }

    public static void FBEventCharacterMakeTry( )
    {
        if( m_kAC == null ){
            return;
        }

        logEvent( "fb_mobile_character_make_try" , null );
    }

    /**
     * The race ID goes under the custom key RaceID rather than an fb_ key.
     */
    public static void FBEventCharacterMakeOk( String _ChRaceID)
    {
        if( m_kAC == null ){
            return;
        }

        Bundle param = new Bundle();
        param.putString( "RaceID" , _ChRaceID );
        logEvent( "fb_mobile_character_make_ok" , param );
    }

    public static void FBEventBeginTutorial( String _EventID ) {
        if (m_kAC == null) return;
		
        Bundle param = new Bundle();
        param.putString("fb_content_id", _EventID);
        logEvent("fb_mobile_tutorial_begin", param);
    }

    public static void FBEventCompletedTutorial( String _EventID ) {
        if( m_kAC == null ){
            return;
        }

        Bundle param = new Bundle();
        param.putString( "fb_content_id", _EventID );
        logEvent( "fb_mobile_tutorial_completion", param );
    }

    public static void FBEventContentView( )
    {
        if( m_kAC == null ){
            return;
        }

        logEvent( "fb_mobile_content_view" , null);
    }

    /**
     * The price goes in as the event's value to sum, widened from float to double, instead of
     * inside the Bundle; item count and payment-info flag are fixed at 1.
     */
    public static void FBEventInitiatedCheckOut(float _price, String _id, String _Currency ) {
        if( m_kAC == null ){
            return;
        }
        Bundle param = new Bundle();
        param.putString( "fb_content_type" , "IAP" );
		param.putString( "fb_content_id" , _id );
		param.putString( "fb_currency" , _Currency );
		param.putLong( "fb_num_items" , 1L );
		param.putLong( "fb_payment_info_available" , 1L );
        m_Eventlogger.logEvent("fb_mobile_initiated_checkout",_price, param);
        // %f prints six decimals, so a price of 1.5 is logged as 1.500000.
        Log.i(TAG, String.format( "FBEvent: %s price: %f parm: %s" , "fb_mobile_initiated_checkout" ,_price, param.toString() ));
    }

    public static void FBEventPaymentInfo( )
    {
        if( m_kAC == null ){
            return;
        }
        Bundle param = new Bundle();
        param.putLong("fb_success", 1L);
        logEvent( "fb_mobile_add_payment_info" , param );
    }

    /**
     * logPurchase takes the amount as a BigDecimal and the currency as a Currency.
     * Currency.getInstance throws IllegalArgumentException for a string that is not an ISO 4217
     * code: "JPY" is accepted but "yen" is not. BigDecimal.valueOf(float) widens to double first,
     * so 0.99f becomes 0.9900000095367432.
     */
    public static void FBEventPurchased( float _price, String _id, String _Currency ) {
        if( m_kAC == null ){
            return;
        }

        Bundle param = new Bundle();
        param.putString( "fb_content_type" , "IAP" );
		param.putString( "fb_content_id" , _id );
		param.putString( "fb_currency" , _Currency );
		param.putLong( "fb_num_items" , 1L );

        m_Eventlogger.logPurchase(BigDecimal.valueOf(_price), Currency.getInstance(_Currency), param);
        Log.i(TAG, String.format( "FBEvent: %s price: %f parm: %s" , "fb_mobile_purchase" ,_price, param.toString() ));
    }

    /**
     * The gem count is the value to sum for fb_mobile_spent_credits, and int widens to double for
     * that call.
     */
    public static void FBEventSpentCredits( int _gem, String _conType, String _conID)
    {
        if( m_kAC == null ){
            return;
        }

        Bundle param = new Bundle();
        param.putString( "fb_content_type" , _conType );
        param.putString( "fb_content_id" , _conID );
        m_Eventlogger.logEvent( "fb_mobile_spent_credits" , _gem , param );
        Log.i(TAG, String.format( "FBEvent: %s gem: %d parm: %s" , "fb_mobile_spent_credits" , _gem ,param.toString()));
    }



}
