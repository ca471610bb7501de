/*
 * Reports which input hardware the device has and decodes single input events. The device queries
 * walk InputDevice.getDeviceIds and test each device's source bit mask, while getDevicesIdJsonList
 * also refreshes the static mDeviceIDList cache of id to name. isHardKeyboard reads the Activity's
 * Configuration instead of the device list. A single static InputDeviceListener, created and
 * registered once by registerInputDeviceListener and dropped by unregisterInputDeviceListener,
 * only logs device changes. The event helpers and Dpad turn one event into a source mask, modifier
 * flags or a D-pad key code.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class HardwareInput {

    static final String TAG = "HardwareInput";

    // Device ID ，<InputDeviceID, DeviceName>
    private static HashMap<Integer, String> mDeviceIDList = new HashMap<Integer, String>();
    /**
     * Non-null exactly while a listener registered here is active; being static, that registration
     * is shared by every Activity in the process.
     */
    private static InputManager.InputDeviceListener mInputDeviceListener = null;

    /*
        取得 本機 Device 的 ID 清單, 以JSON be UTF8.
    */
    public static String getDevicesIdJsonList() {
        // Keys are device ids written as decimal strings, so devices 3 and 7 named A and B give an
        // object mapping "3" to A and "7" to B; a failed put leaves that device out of the JSON
        // but still in mDeviceIDList.
        JSONObject obj = new JSONObject();

        mDeviceIDList.clear() ;

        // Get devices ID
        int[] ids = InputDevice.getDeviceIds();
        for (int id : ids) {
            InputDevice device = InputDevice.getDevice(id);
            String Name = device.getName();
            mDeviceIDList.put(id, Name);

            try {
                obj.put(Integer.toString(id), Name);
            } catch (Exception e) {
                Log.i(TAG, "getDevicesIdJsonList error: " + e.getLocalizedMessage());
            }

            Log.i(TAG, device.toString());
        }

        Log.i(TAG, mDeviceIDList.toString());

        return obj.toString();
    }

    /*
        檢查本機 Device 清單有那些滿足的 指定Type
     */
    public static boolean isDeviceSupport(int nInputType) {

        boolean ret = false ;
        int[] ids = InputDevice.getDeviceIds();
        for (int id : ids) {
            InputDevice device = InputDevice.getDevice(id);

            // Every bit of nInputType must be present: with a mask of 0x401, a device reporting
            // 0x101 shares only bit 0x001 and fails, while one reporting 0x501 passes. The loop
            // stops at the first match, and an empty device list gives false.
            if ((device.getSources() & nInputType) == nInputType) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /*
        檢查本機 Device 清單有滿足的 Mouse
     */
    public static boolean isMouseSupport() {
        boolean ret = isDeviceSupport(InputDevice.SOURCE_MOUSE);
        if (ret)
            Log.i(TAG, "isMouseSupport true");
        else
            Log.i(TAG, "isMouseSupport false");

        return ret;
    }

    /*
        檢查本機 Device 清單有滿足的 game pad & joystick
     */
    public static boolean isGameControllerSupport() {

        boolean bResult = false;

        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            // A device counts if it carries all gamepad bits or all joystick bits; the loop stops
            // at the first such device, so the result says nothing about how many are attached.
            int sources = dev.getSources();

            // Verify that the device has gamepad buttons, control sticks, or both.
            //SOURCE_GAMEPAD 0x00000401 -----> (GamePad device) SOURCE_KEYBOARD | SOURCE_DPAD | SOURCE_GAMEPAD
            //SOURCE_JOYSTICK 0x01000010 -----> (joystick device) SOURCE_CLASS_JOYSTICK | SOURCE_JOYSTICK

            if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK)
                    == InputDevice.SOURCE_JOYSTICK) {
                // 有了
                bResult = true;
                break;
            }
        }

        if (bResult)
            Log.i(TAG, "isGameControllerSupport true");
        else
            Log.i(TAG, "isGameControllerSupport false");

        return bResult;
    }

    /*
        檢查本機 Device 清單有滿足的 keyboard
     */
    public static boolean isKeyboardSupport() {
        boolean ret = isDeviceSupport(InputDevice.SOURCE_KEYBOARD);
        if (ret)
            Log.i(TAG, "isKeyboardSupport true");
        else
            Log.i(TAG, "isKeyboardSupport false");

        return ret;
    }

    /*
        檢查與本機連接外接實體(硬)鍵盤
     */
    public static boolean isHardKeyboard(Activity ac) {
        String sKeyboard = "";
        if (ac == null) {
            Log.e(TAG, "isHardKeyboard Activity = null");
            return false;
        }
        Configuration config = ac.getResources().getConfiguration();

        boolean bResult = false;

        // KEYBOARD_UNDEFINED or any other value matches no case, leaving the type empty and the
        // result false.
        switch (config.keyboard) {
            case Configuration.KEYBOARD_NOKEYS:
                sKeyboard = "NO KEYS";
                break;
            case Configuration.KEYBOARD_12KEY:
                sKeyboard = "12KEY";
                bResult = true;
                break;
            case Configuration.KEYBOARD_QWERTY:
                sKeyboard = "QWERTY";
                bResult = true;
                break;
        }

        String sHidden = "UNDEFINED";
        // A hidden hard keyboard overrides the type check, so a QWERTY keyboard with
        // hardKeyboardHidden YES reports false; NO or undefined leaves the type result unchanged.
        switch (config.hardKeyboardHidden) {
            case Configuration.HARDKEYBOARDHIDDEN_YES:
                sHidden = "YES";
                bResult = false;
                break;

            case Configuration.HARDKEYBOARDHIDDEN_NO:
                sHidden = "NO";
                break;
        }

        Log.i(TAG, "isHardKeyboard Type: " + sKeyboard + " Hidden: " + sHidden);

        // 有硬體鍵盤
        if (bResult)
            Log.i(TAG, "isHardKeyboard true");
        else
            Log.i(TAG, "isHardKeyboard false");

        return bResult;
    }

    /*
        【限制 API 16】
        register Hardware InputDevices Listener

        detect when new devices are attached to the system
     */
    public static void registerInputDeviceListener(Activity ac) {

        if (ac == null) {
            Log.e(TAG, "registerInputDeviceListener Activity = null");
            return;
        }

        // InputManager's device listener exists only from API 16, so older systems return here
        // without registering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            Log.i(TAG, "registerInputDeviceListener only support API 16");
            return;
        }

        InputManager im = (InputManager) ac.getSystemService(Context.INPUT_SERVICE);

        // The null check makes repeated calls register only once; later calls only log the current
        // ids. A null handler makes the callbacks run on the calling thread's looper.
        if (mInputDeviceListener == null) {
            mInputDeviceListener = new InputManager.InputDeviceListener() {
                // Callback method to be invoked when an input device is added.
                public void onInputDeviceAdded(int deviceId) {
                    Log.i(TAG, "InputDevice Added: " + deviceId + " : " + InputDevice.getDevice(deviceId).getName());
                }

                // Callback method to be invoked when an input device is removed.
                public void onInputDeviceRemoved(int deviceId) {
                    // The removed device may no longer be available.
                    InputDevice device = InputDevice.getDevice(deviceId);
                    Log.i(TAG, "InputDevice Removed: " + deviceId + " : " + (device != null ? device.getName() : ""));
                }

                // Callback method to be invoked when the properties of an input device have changed.
                public void onInputDeviceChanged(int deviceId) {
                    Log.i(TAG, "InputDevice Changed: " + deviceId + " : " + InputDevice.getDevice(deviceId).getName());
                }
            };

            im.registerInputDeviceListener(mInputDeviceListener, null);
        }

        Log.i(TAG, "registerInputDeviceListener. DeviceIDs:  " + Arrays.toString(im.getInputDeviceIds()));
    }

    /*
        unregisterInputDeviceListener
     */
    public static void unregisterInputDeviceListener(Activity ac) {
        if (ac == null) {
            Log.e(TAG, "unregisterInputDeviceListener Activity = null");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            Log.i(TAG, "unregisterInputDeviceListener only support API 16");
            return;
        }


        if (mInputDeviceListener != null) {
            InputManager im = (InputManager) ac.getSystemService(Context.INPUT_SERVICE);
            // Clearing the field afterwards lets a later registerInputDeviceListener build and
            // register a new listener.
            im.unregisterInputDeviceListener(mInputDeviceListener);

            mInputDeviceListener = null;
            Log.i(TAG, "unregisterInputDeviceListener");

        }
    }

    /*
        支援 JAVA callCSharp get input device setSource.
      */
    public static int getSource( InputEvent event )
    {
        return event.getSource();
    }

    /**
     * Gives -1 for events not from a D-pad source, otherwise a KeyEvent key code; see Dpad.
     */
    public static int getDirectionPressed( InputEvent event )
    {
        return Dpad.getDirectionPressed( event );
    }

    public static boolean isAltPressed( KeyEvent event )
    {
        return event.isAltPressed();
    }

    public static boolean isShiftPressed( KeyEvent event )
    {
        return event.isShiftPressed();
    }

    public static boolean isCtrlPressed( KeyEvent event )
    {
        return event.isCtrlPressed();
    }

    /*
        android 怪怪的全部數位都歸併在MOTION Source..
    */
    public static boolean isDpadDevice( InputEvent event )
    {
        // The source must carry every bit of SOURCE_DPAD; a partial overlap is not enough.
        final int kMask = InputDevice.SOURCE_DPAD;
        return ( ( event.getSource() & ( kMask ) ) == kMask );
    }

    public static class Dpad {
        public static int getDirectionPressed(InputEvent event) {
            if ( !isDpadDevice( event ) )
                return -1;

            // Hat axes must equal exactly -1 or 1, and X is tested before Y, so a diagonal such as
            // X=1, Y=-1 returns KEYCODE_DPAD_RIGHT; any other pair, including 0 and 0 or a partial
            // 0.5, gives KEYCODE_DPAD_CENTER.
            if ( event instanceof MotionEvent ) {
                MotionEvent motionEvent = (MotionEvent) event;
                final float xaxis = motionEvent.getAxisValue( MotionEvent.AXIS_HAT_X );
                final float yaxis = motionEvent.getAxisValue( MotionEvent.AXIS_HAT_Y );
                if ( Float.compare( xaxis, -1.0f ) == 0 ) {
                    return KeyEvent.KEYCODE_DPAD_LEFT;
                } else if ( Float.compare( xaxis, 1.0f ) == 0 ) {
                    return KeyEvent.KEYCODE_DPAD_RIGHT;
                } else if ( Float.compare( yaxis, -1.0f ) == 0 ) {
                    return KeyEvent.KEYCODE_DPAD_UP;
                } else if ( Float.compare( yaxis, 1.0f ) == 0 ) {
                    return KeyEvent.KEYCODE_DPAD_DOWN;
                } else {
                    return KeyEvent.KEYCODE_DPAD_CENTER;
                }
            }

            // Key events return their key code unchanged even when it is not a D-pad code; any
            // other event type falls through to -1.
            if ( event instanceof KeyEvent ) {
                KeyEvent keyEvent = (KeyEvent)event;
                return keyEvent.getKeyCode();
            }

            return -1;
        }
    }

    /**
     * Unlike the other queries this is an instance method and collects every matching device
     * instead of stopping at the first; the contains check keeps each id once, and the list is
     * empty when none match.
     */
    public ArrayList<Integer> getGameControllerIds() {
        ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // Verify that the device has gamepad buttons, control sticks, or both.
            //SOURCE_GAMEPAD 0x00000401 -----> (GamePad device) SOURCE_KEYBOARD | SOURCE_DPAD | SOURCE_GAMEPAD
            //SOURCE_JOYSTICK 0x01000010 -----> (joystick device) SOURCE_CLASS_JOYSTICK | SOURCE_JOYSTICK

            if (((sources & InputDevice.SOURCE_GAMEPAD)  == InputDevice.SOURCE_GAMEPAD)
                    || ((sources & InputDevice.SOURCE_JOYSTICK)
                    == InputDevice.SOURCE_JOYSTICK)) {
                // Add the device ID to the list of connected game controllers.

                if (!gameControllerDeviceIds.contains(deviceId)) {
                    gameControllerDeviceIds.add(deviceId);
                }
            }
        }
        return gameControllerDeviceIds;
    }

}
