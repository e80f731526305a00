/*
 * Takes pushed cloud config results and forwards each entry to the SDK's business info handler.
 * onReceiveValue asks the middleware consumer for every result whose res_type is core_cd and
 * passes each one to dispatchItems. dispatchItems calls convertToItems, which turns every child of
 * the result's "data" object into a CoreCdItem. dispatchItems then sends each item's infoType,
 * operateType, key and typed value to SDKFactory.businessInfoHandler. Each stage logs and swallows
 * its own exceptions, so a bad result never reaches the caller of the callback.
 */
package com.uc.webview.export.internal.cloudconfig;

import android.os.Bundle;
import android.webkit.ValueCallback;

import com.uc.webview.export.internal.SDKFactory;
import com.uc.webview.export.internal.utility.Log;
import com.uc.webview.export.internal.utility.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 持续下发检索pass2分发器
 */
public final class CdPass2Receiver implements ValueCallback<Bundle> {

    /**
     * Holds no state, so one instance can serve any number of callbacks.
     */
    public CdPass2Receiver() {
        Log.d("CDPass2Core", "-construction.");
    }

    /**
     * 将json数据分发给各个组件
     */
    private void dispatchItems(CdDataAccessor consumer, Object jObj) {
        ArrayList<CoreCdItem> items;
        // All or nothing per result: convertToItems gives null on any failure, so no item of a
        // broken result is forwarded, while a throw from the handler stops only this result's
        // remaining items.
        try {
            items = convertToItems(consumer, jObj);
            if (items == null || items.isEmpty()) {
                return;
            }
            for (CoreCdItem item : items) {
                SDKFactory.businessInfoHandler.updateBussinessInfo(item.infoType, item.operateType, item.key, item.getValue());
            }
        } catch (Throwable e) {
            Log.d("CDPass2Core", "-pass2Core cd exception :" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * 将jobj封装成items对象
     */
    private ArrayList<CoreCdItem> convertToItems(CdDataAccessor consumer, Object obj) {
        // Because the finally block returns null when isFail is set, a failure on any entry
        // discards the entries already built instead of returning a partial list.
        boolean isFail = false;
        ArrayList<CoreCdItem> items = new ArrayList<CoreCdItem>();
        try {
            // A "data" value that is not a JSONObject throws ClassCastException here, which ends
            // in the null result below.
            JSONObject dObj = (JSONObject)consumer.getValue(obj, "data");
            if(dObj == null) {
            	return null;
            }
            final Iterator<String> it = dObj.keys();
            while(it.hasNext()) {
                final String itemKey = it.next();
                final Object itemJObj = dObj.get(itemKey);
                CoreCdItem item = new CoreCdItem();
                // A child that is not an object still adds an item with default fields, and that
                // item's getValue gives null because valueType stays null.
                if (itemJObj instanceof JSONObject) {
                    JSONObject jObj = (JSONObject) itemJObj;
                    final Iterator<String> itemIt = jObj.keys();
                    while(itemIt.hasNext()) {
                        final String key = itemIt.next();
                        final Object value = jObj.get(key);
                        // Strings go through setParam by field name, but a non-string field under
                        // any name overwrites value. For example
                        // {"info_type":"3","value":["a","b"],"value_type":"string_array"} gives
                        // infoType 3 and a JSONArray value, while a numeric info_type such as 3
                        // would land in value and leave infoType at 0.
                        if (value instanceof String) {
                            item.setParam(key, (String)value);
                        } else {
                            item.setValue(value);
                        }
                    }
                }
                items.add(item);
            }
        } catch (java.lang.ClassCastException e) {
            isFail = true;
            Log.d("CDPass2Core", "-convert2CoreCDItem cd exception java.lang.ClassCastException " + android.util.Log.getStackTraceString(e));
        } catch (org.json.JSONException e) {
            isFail = true;
            Log.d("CDPass2Core", "-convert2CoreCDItem cd exception org.json.JSONException " + android.util.Log.getStackTraceString(e));
        }catch (java.lang.Throwable e) {
            isFail = true;
            Log.d("CDPass2Core", "-convert2CoreCDItem cd exception java.lang.Throwable " + android.util.Log.getStackTraceString(e));
        } finally {
            if (isFail) {
                Log.d("CDPass2Core", "-convert2CoreCDItem failure!!");
                return null;
            }
        }
        return items;
    }

    /**
     * 封装一个下发条目
     */
    final class CoreCdItem {
        /**
         * Field names read from each pushed entry, and below, the value_type tags that getValue
         * understands.
         */
        private final String infoTypeKey = "info_type";
        private final String operateTypeKey = "operat_type";
        private final String keyName = "key";
        private final String valueKey = "value";
        private final String valueTypeKey = "value_type";

        private final String stringType = "string";
        private final String stringArrayType = "string_array";

        //向sdkfacory里传后台下发过来源数据 【业务层格式】
        public int infoType;
        /**
         * Both stay 0 when the field is absent or is not a parsable integer string.
         */
        public int operateType;
        public String key;
        public String valueType;
        public Object value;

        public CoreCdItem() {
        }

        /**
         * set operation
         */
        public void setParam(String paramKey, String paramValue) {
            // Unknown field names are ignored, and a bad number is only logged, keeping the
            // field's previous value.
            if (infoTypeKey.equals(paramKey)) {
                try {
                    infoType = Integer.parseInt(paramValue);
                } catch (NumberFormatException e) {
                    Log.d("CDPass2Core", "CoreCDItem-setParam cd exception NumberFormatException: " + e);
                }
            }
            else if (operateTypeKey.equals(paramKey)) {
                try {
                    operateType = Integer.parseInt(paramValue);
                } catch (NumberFormatException e) {
                    Log.d("CDPass2Core", "CoreCDItem-setParam cd exception NumberFormatException: " + e);
                }
            }
            else if (keyName.equals(paramKey)) {
                key = paramValue;
            }
            else if (valueTypeKey.equals(paramKey)) {
                valueType = paramValue;
            }
            else if (valueKey.equals(paramKey)) {
                value = paramValue;
            }
        }

        public void setValue(Object paramValue) {
            value = paramValue;
        }

        public Object getValue() {
            // Needs both a value and a value_type, otherwise it returns null. "string" returns
            // value unchanged. "string_array" copies a JSONArray into an ArrayList<String>, and
            // any other tag gives null.
            if (value == null || StringUtil.isEmpty(valueType)) {
                return null;
            }
            if (stringType.equals(valueType)) {
                return value;
            }
            else if (stringArrayType.equals(valueType)) {
                try {
                    ArrayList<String> stringArray = new ArrayList<String>();
                    // A value that is not a JSONArray throws ClassCastException, which is not
                    // caught here but in dispatchItems, and that ends the current result's
                    // dispatch.
                    JSONArray jsonArray = (JSONArray)value;
                    for (int i =0; i < jsonArray.length(); i++) {
                        stringArray.add(jsonArray.getString(i));
                    }
                    return stringArray;
                } catch (org.json.JSONException e) {
                    Log.d("CDPass2Core", "-getValue cd exception  org.json.JSONException " + android.util.Log.getStackTraceString(e));
                }
            }
            return null;

        }
        @Override
        public String toString() {
            return "mInfoType: " + infoType + " mOperateType: " + operateType
                    + " mKey: " + key + " mValueType: " + valueType
                    + " mValue: " + value;
        }
    }

    // 回调方法
    @Override
    public void onReceiveValue(Bundle bundle) {
        // The bundle is only logged, and the data is pulled from the consumer instead.
        Log.d("CDPass2Core", "-onReceiveValue bundle: " + bundle);
        // With no handler there is nowhere to forward items, so the query is skipped.
        if (SDKFactory.businessInfoHandler == null) {
            return;
        }
        CdDataAccessor consumer = ConsumerRegistry.getInstance().getConsumer(ConsumerRegistry.ConsumerType.UC_MIDDLEWARE_CD);
        if (consumer == null) {
            Log.d("CDPass2Core", "-onReceiveValue consumer == null");
            return;
        }
        try {
            ArrayList<Object> resJObjs = consumer.query("res_type","core_cd");
            if (resJObjs == null || resJObjs.isEmpty()) {
                return;
            }
            // Each result is dispatched on its own, and dispatchItems catches its own errors, so
            // one bad result does not block the rest.
            for (Object obj : resJObjs) {
                dispatchItems(consumer, obj);
            }
        } catch (Throwable e) {
            Log.d("CDPass2Core", "-onReceiveValue cd exception :" + e);
        }
    }
}
