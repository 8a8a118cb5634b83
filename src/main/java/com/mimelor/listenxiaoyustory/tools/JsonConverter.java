/*
 * Turns JSON text from the server into the app's data objects through static methods that share no
 * state. Most methods parse the text with org.json's JSONObject, which rejects anything that is
 * not a single JSON object. They then hand its re-serialized text to a fresh Gson instance bound
 * to the target class. Two methods instead pull one named field (category or list) and decode it
 * as a JSON array through a TypeToken. Null or empty input and JSON that is not an object give
 * null rather than an exception, so callers must null-check every result.
 */
package com.mimelor.listenxiaoyustory.tools;

import android.text.TextUtils;

import com.common.commontool.util.StringUtil;
import com.mimelor.listenxiaoyustory.datas.CategoryDatas;
import com.mimelor.listenxiaoyustory.datas.CustomerDatas;
import com.mimelor.listenxiaoyustory.datas.DetailInfoDatas;
import com.mimelor.listenxiaoyustory.datas.OrderProductDatas;
import com.mimelor.listenxiaoyustory.datas.ProgramCategoryData;
import com.mimelor.listenxiaoyustory.datas.ProgramDatas;
import com.mimelor.listenxiaoyustory.datas.TerminalInfoDatas;
import com.mimelor.listenxiaoyustory.datas.login.AAAReturnDatas;
import com.mimelor.listenxiaoyustory.datas.login.CustomerInfoData;
import com.mimelor.listenxiaoyustory.datas.login.IndexReturnDatas;
import com.mimelor.listenxiaoyustory.datas.register.JudgeIsRegisterData;
import com.mimelor.listenxiaoyustory.datas.register.RegisterDatas;
import com.mimelor.listenxiaoyustory.datas.register.SetPasswordDatas;
import com.mimelor.listenxiaoyustory.datas.register.VerificationCodeDatas;
import com.mimelor.listenxiaoyustory.pay.PayOrderResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and each method builds its own Gson, so the methods can be called in any order
 * and do not depend on one another.
 */
public class JsonConverter {

    /**
     * Returns null for null or empty input, and also returns null when the text is not a JSON
     * object.
     */
    public static JudgeIsRegisterData getJudgeIsRegisterData(String jsonString) {
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            JudgeIsRegisterData data = null;
            try {
                // Parsing with JSONObject first means malformed text or a top-level array throws
                // JSONException here, before Gson runs, so data stays null.
                JSONObject jsonObject = new JSONObject(jsonString);
                Gson gson = new Gson();
                // Gson mapping errors, such as a field of the wrong type, are not JSONException,
                // so this catch does not handle them and they leave the method.
                data = gson.fromJson(jsonObject.toString(), JudgeIsRegisterData.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        } else {
            return null;
        }
    }

    public static VerificationCodeDatas getVerificationCodeData(String jsonString) {
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            VerificationCodeDatas data = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Gson gson = new Gson();
                data = gson.fromJson(jsonObject.toString(), VerificationCodeDatas.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        } else {
            return null;
        }
    }

    /**
     * Unlike the other single-object converters, this gives a result only when resultObj carries a
     * non-empty setPasswordForMKCURL. A well-formed response without that URL yields null, just
     * like unparseable text.
     */
    public static RegisterDatas getRegisterData(String jsonString) {
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            RegisterDatas data = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Gson gson = new Gson();
                data = gson.fromJson(jsonObject.toString(), RegisterDatas.class);
                if (data != null && data.getResultObj() != null) {
                    if (data.getResultObj().getSetPasswordForMKCURL() != null && !TextUtils.isEmpty(data.getResultObj().getSetPasswordForMKCURL())) {
                        return data;
                    }
                    return null;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException, which can only come from the JSONObject
            // constructor before data is assigned, so this returns null.
            return data;
        } else {
            return null;
        }
    }

    public static SetPasswordDatas getPasswordData(String jsonString) {
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            SetPasswordDatas data = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Gson gson = new Gson();
                data = gson.fromJson(jsonObject.toString(), SetPasswordDatas.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        } else {
            return null;
        }
    }

    /**
     * Reads only the loginCode field: {"loginCode":"abc"} gives "abc". For {}, getString throws on
     * the missing key, which is caught, so the result is null.
     */
    public static String getLoginCode(String jsonString) {
        if (StringUtil.isNull(jsonString)) {
            return null;
        }
        String logCode = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            logCode = jsonObject.getString("loginCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logCode;
    }

    //AAA json
    public static AAAReturnDatas getAAAData(String jsonString) {
        // Input that StringUtil.isNull rejects ends the call with null before any parsing.
        if (StringUtil.isNull(jsonString)) {
            return null;
        }
        AAAReturnDatas data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), AAAReturnDatas.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    //IndexDatas json
    public static IndexReturnDatas getIndexData(String jsonString) {
        if (StringUtil.isNull(jsonString)) {
            return null;
        }
        IndexReturnDatas data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), IndexReturnDatas.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取客户的目录分类信息
     * @param jsonString
     * @return
     */
    public static List<CategoryDatas> getCategoryDatas(String jsonString) {
        if(StringUtil.isNull(jsonString)) {
            return null;
        }
        Gson gson = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            gson = new Gson();
            // getString throws when the category key is absent, and the broad catch below turns
            // that into a null return.
            String categoryData = jsonObject.getString("category");
            List<CategoryDatas> categoryDatasList = null;
            if(!StringUtil.isNull(categoryData)) {
                // The field's array text is decoded through an anonymous TypeToken so Gson knows
                // the element type. For example, {"category":[{...},{...}]} yields a list of two
                // CategoryDatas.
                categoryDatasList = gson.fromJson(categoryData, new TypeToken<ArrayList<CategoryDatas>>() {
                }.getType());
            }
            // Stays null when StringUtil.isNull rejects the category value.
            return categoryDatasList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取单个孩子的目录分类信息
     * @param jsonString
     * @return
     */
    public static CategoryDatas getCustomerCategoryData(String jsonString) {
        // Decodes the whole object as one CategoryDatas, whereas getCategoryDatas reads a list
        // from the category field.
        if(StringUtil.isNull(jsonString)) {
            return null;
        }
        CategoryDatas data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(),CategoryDatas.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取定制页需要的子客户信息的
     * @param jsonString
     * @return
     */
    public static CustomerInfoData getCustomerInfoData(String jsonString) {
        if(StringUtil.isNull(jsonString)) {
            return null;
        }
        CustomerInfoData data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(),CustomerInfoData.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 解析服务端返回的所有已订购的数据
     * @param jsonString
     * @return
     */
    public static ProgramDatas getProgramData(String jsonString) {
        if(StringUtil.isNull(jsonString)) {
            return null;
        }
        ProgramDatas data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(),ProgramDatas.class);
        } catch (JSONException e) {

        }
        // Null when the text is not a JSON object, and since the catch above is empty, that
        // failure leaves no stack trace.
        return data;
    }

    // detail info json
    public static DetailInfoDatas getDetailInfoData(String jsonString) {
        if (StringUtil.isNull(jsonString)) {
            return null;
        }
        DetailInfoDatas data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), DetailInfoDatas.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    //解析终端信息
    public static TerminalInfoDatas getTerminalInfoDatas(String jsonString) {
        // Input that StringUtil.isNull rejects returns null here without constructing a
        // JSONObject.
        if(StringUtil.isNull(jsonString)) {
            return null;
        }
        TerminalInfoDatas mTerminalInfoDatas = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            mTerminalInfoDatas = gson.fromJson(jsonObject.toString(),TerminalInfoDatas.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mTerminalInfoDatas;
    }

    public static CustomerDatas getCustomerDatas(String jsonString) {
        if (StringUtil.isNull(jsonString)) {
            return null;
        }
        CustomerDatas data = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), CustomerDatas.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static PayOrderResult getPayOrderResult(String jsonString) {
        if(StringUtil.isNull(jsonString)) {
            return null;
        }
        PayOrderResult result = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Gson gson = new Gson();
            // A payload that is not a JSON object leaves result null; a successful parse maps
            // every matching field onto PayOrderResult.
            result = gson.fromJson(jsonObject.toString(), PayOrderResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析付费产品数据
     * @param jsonString
     * @return
     */
    public static OrderProductDatas getOrderProductDatas(String jsonString) {
        // Whitespace-only text passes this guard because TextUtils.isEmpty checks length only. It
        // then fails in the JSONObject constructor, and the method returns null.
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            OrderProductDatas data = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Gson gson = new Gson();
                data = gson.fromJson(jsonObject.toString(), OrderProductDatas.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        } else {
            return null;
        }
    }

    public static List<ProgramCategoryData> getProgramCategoryData(String jsonString) {
        if(StringUtil.isNull(jsonString)) {
            return null;
        }
        Gson gson = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            gson = new Gson();
            // Missing list key makes getString throw, caught below as null. For {"list":[{...}]}
            // the array text decodes to one ProgramCategoryData.
            String list = jsonObject.getString("list");
            List<ProgramCategoryData> programCategoryDatas = null;
            if(!StringUtil.isNull(list)) {
                programCategoryDatas = gson.fromJson(list, new TypeToken<ArrayList<ProgramCategoryData>>() {
                }.getType());
            }
            return programCategoryDatas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch block, since the try returns on every path that
        // completes.
        return null;
    }
}
