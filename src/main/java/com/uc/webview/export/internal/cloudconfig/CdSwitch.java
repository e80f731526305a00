/*
 * A single switch for the "cd_switch" feature, default "true", that decides whether cloud config
 * is on. The constructor settles an initial state from stored markers. A limit state comes from
 * the "_limit" and "_cd_last_timing" timings, and an off marker stored under "_switch" is compared
 * with Build.TIME. The callback passed to CdFeature then updates the state whenever cd pushes a
 * Boolean. isEnabled is true only in the enabled state.
 */
package com.uc.webview.export.internal.cloudconfig;

import android.webkit.ValueCallback;

import com.uc.webview.export.Build;
import com.uc.webview.export.internal.utility.Log;
import com.uc.webview.export.internal.utility.StringUtil;

public final class CdSwitch extends CdFeature {
    /**
     * Every branch of the constructor leaves this as enabled or disabled, and after that only the
     * callback changes it.
     */
    private SwitchState switchState;
    /**
     * Set once by initLimitState. A disabled value overrides every later pushed value.
     */
    private SwitchState limitState;

    public static CdSwitch getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    private CdSwitch() {
        super("cd_switch", "true", new ValueCallback<Object>() {
            @Override
            public void onReceiveValue(Object value) {
                CdSwitch cdSwitch = CdSwitch.getInstance();
                // Only Boolean values count, so a pushed string such as "true" is ignored.
                if (value == null || !(value instanceof Boolean)) {
                    return;
                }
                boolean valueBool = (boolean) value;
                Log.d("CDSwitch", "switchCallback open: " + valueBool);
                if (cdSwitch.limitState == SwitchState.STATE_DISABLED) {
                    cdSwitch.switchState = SwitchState.STATE_DISABLED;
                    return;
                }
                if (valueBool) {
                    cdSwitch.switchState = SwitchState.STATE_ENABLED;
                    CdStats.switchStats.record("CD_SWITCH_STAT_sw_set_op");
                    // An enable clears the stored off marker, so a restart keeps cd's latest value.
                    CdPreferences.remove("_switch");
                } else {
                    cdSwitch.switchState = SwitchState.STATE_DISABLED;
                    CdStats.switchStats.record("CD_SWITCH_STAT_sw_set_cl");
                }
                // The marker holds the current Build.TIME, so on the next start the same build
                // stays disabled. A different build sees a mismatch and starts enabled, for
                // example a marker written under build A is ignored once build B runs.
                if (!valueBool) {
                    CdPreferences.putString("_switch", Build.TIME);
                }
            }
        });
        switchState = SwitchState.STATE_UNKNOWN;
        limitState = SwitchState.STATE_UNKNOWN;
        initLimitState();
        
        if (limitState == SwitchState.STATE_DISABLED) {
            Log.d("CDSwitch", "getSwitchValue exceed limit time.");
            switchState = SwitchState.STATE_DISABLED;
        } else {
        	// initLimitState returns early unless limitState is still unknown, which is the case
        	// when "_limit" was empty or the timings failed to parse, so this call repeats the
        	// check.
        	if (limitState == SwitchState.STATE_UNKNOWN) {
                initLimitState();
            }
        	
            final String value = CdPreferences.getString("_switch");
            if (!StringUtil.isEmpty(value)) {
                if (value.equals(Build.TIME)) {
                    CdStats.switchStats.record("CD_SWITCH_STAT_sw_cl");
                    Log.d("CDSwitch", "getSwitchValue webview_cd is disable.");
                    switchState = SwitchState.STATE_DISABLED;
                } else {
                    switchState = SwitchState.STATE_ENABLED;
                }
            } else {
                switchState = SwitchState.STATE_ENABLED;
            }
        }
    }

    public boolean isEnabled() {
        if (switchState == SwitchState.STATE_ENABLED) {
            return true;
        }
        return false;
    }

    /**
     * 获得两次初始化时间
     */
    private static SwitchState getLimitSwitchValue() {
        // Missing timings count as enabled, and the init timing is recorded for stats. Otherwise
        // the difference last minus limit is compared with the threshold. For example, limit 0 and
        // last 1471228929 give 1471228929, which exceeds it and disables the switch.
        final String limitTiming = CdPreferences.getString("_limit");
        final String lastTiming = CdPreferences.getString("_cd_last_timing");
        Log.d("CDSwitch", "getExceedLimitTimeSwitchValue limitTiming: " + limitTiming + " lastTiming: " + lastTiming);
        if (StringUtil.isEmpty(limitTiming) || StringUtil.isEmpty(lastTiming)) {
        	CdStats.initTimingStats.record(CdPreferences.getString("_cd_init_timing"));
            return SwitchState.STATE_ENABLED;
        }
        try {
            long limitLong = Long.parseLong(limitTiming);
            long laseRes = Long.parseLong(lastTiming);
            long limitRes = laseRes - limitLong;
            if (limitRes > 1471228928L) {
            	CdStats.switchStats.record("CD_SWITCH_STAT_lim_clo");
                return SwitchState.STATE_DISABLED;
            }
        } catch (NumberFormatException e) {
        	CdStats.switchStats.record("CD_SWITCH_STAT_lim_ex");
            Log.d("CDSwitch", "getExceedLimitTimeSwitchValue cd exception NumberFormatException: " + e);
            // Unparsable timings give unknown, which does not disable the switch.
            return SwitchState.STATE_UNKNOWN;
        }
        return SwitchState.STATE_ENABLED;
    }
    
    private void initLimitState() {
        if (limitState != SwitchState.STATE_UNKNOWN) {
            return;
        }
        SwitchState limitStateTmp = SwitchState.STATE_UNKNOWN;
        // An empty "_limit" skips the timing check and leaves the state unknown.
        boolean isLimitFirstInit = StringUtil.isEmpty(CdPreferences.getString("_limit"));
        if (!isLimitFirstInit) {
            limitStateTmp = getLimitSwitchValue();
        }
        limitState = limitStateTmp;
    }

    private enum SwitchState {
        STATE_UNKNOWN,
        STATE_DISABLED,
        STATE_ENABLED
    }

    private static final class InstanceHolder {
        /**
         * Built on the first getInstance call through class initialization, which the JVM runs
         * once even with concurrent callers.
         */
        public static CdSwitch INSTANCE = new CdSwitch();
    }
}
