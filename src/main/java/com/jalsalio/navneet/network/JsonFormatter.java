/*
 * Converts org.json trees into plain HashMap and ArrayList structures. parse picks object or array
 * form and hands off to toMap or toList, which recurse through nested objects, with isSimpleType
 * deciding which values are stored as strings. Only parse rethrows conversion errors; toList and
 * toMap log them instead.
 */
package com.jalsalio.navneet.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFormatter {

    private static String logTag = "JSONFormator";

    /**
     * Get list from the JSONArray.
     * @param jsonArray JSONArray
     * @return  list
     */
    public static ArrayList toList(JSONArray jsonArray) {
        ArrayList list = new ArrayList();
        try {
            // JSONObject elements become maps through toMap; any other element, including a nested
            // JSONArray, is added unchanged. If reading an element throws, the elements gathered
            // so far are returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                HashMap map = new HashMap();
                if (value.getClass() == JSONObject.class) {
                    map = toMap(jsonArray.getJSONObject(i));
                    value = map;
                }
                list.add(value);
            }
        } catch (Exception e) {
            Log.e(logTag, "convertToArray > Exception: " + e);
        }
        return list;
    }

    /**
     * Get map from the JSONObject.
     * @param jsonObject JSONObject
     * @return map
     */
    public static HashMap toMap(JSONObject jsonObject) {
        // If any entry fails to convert, the catch returns null rather than a partial map.
        HashMap map = new HashMap();
        try {
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object value = jsonObject.get(key);

                // JSON null and a string such as "NULL" both have this text form, so either is
                // stored as an empty string.
                if ("null".equalsIgnoreCase(value.toString())) {
                    value = "";
                } else {
                    if (value instanceof JSONArray) {
                        JSONArray arrayobject = jsonObject.getJSONArray(key);
                        ArrayList arraylist = new ArrayList();

                        // Each element becomes a map: objects are converted, while a scalar is
                        // wrapped under the parent key, so {"ids":[1,2]} yields ids -> [{ids=1},
                        // {ids=2}].
                        for (int ii = 0; ii < arrayobject.length(); ii++) {
                            HashMap map1 = new HashMap();
                            if (arrayobject.get(ii).getClass() == JSONObject.class) {
                                map1 = toMap(arrayobject.getJSONObject(ii));
                            } else {
                                map1.put(key, arrayobject.get(ii));
                            }
                            arraylist.add(map1);
                        }
                        map.put(key, arraylist);
                        continue;
                    } else {
                        // if the value is a JSONObject convert it recursively
                        if (!isSimpleType(value.getClass())) {
                            HashMap map1 = new HashMap();
                            value = toMap((JSONObject) value);
                        } else {
                            // Numbers and booleans are stored as text, so 5 becomes "5".
                            value = value.toString();
                        }
                    }
                }
                map.put(key, value);
            }
        } catch (Exception ex) {
            Log.e(logTag, "Error:" + ex, ex);
            map = null;
        }

        return map;
    }


    /**
     * check for simple type.
     * @param classes class types.
     * @return boolean
     */
    public static boolean isSimpleType(Class<?> classes) {
        // Only these six exact classes count as simple.
        return (classes == Boolean.class || classes == Integer.class || classes == String.class || classes == Double.class || classes == Float.class || classes == Long.class);
    }

    /**
     * Parse the json string into JSONArray or JSONObject
     * @param strJson JSON string
     * @return  Object
     * @throws Exception
     */
    public static Object parse(String strJson) throws Exception {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        Object formattedJson = null;
        try {
            try {
                // The object form is tried first; the array form is tried only if that throws.
                jsonObject = new JSONObject(strJson);
            } catch (Exception e) {
                jsonArray = new JSONArray(strJson);
            } finally {
                // Both are null only when the array constructor also threw, and the exception
                // thrown here replaces that one.
                if (jsonArray == null && jsonObject == null) {
                    throw new Exception("String is not JSON formate.");
                }
            }

            if (jsonObject != null) {
                formattedJson = toMap(jsonObject);
            } else {
                formattedJson = toList(jsonArray);
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception : " + e);
            // Rethrown after logging so that callers such as RequestHelper.onComplete see the
            // failure.
            throw e;
        }
        return formattedJson;
    }
}
