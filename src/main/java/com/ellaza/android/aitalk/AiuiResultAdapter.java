/*
 * Turns an AIUI event into a SpeechResult. The event's info JSON names a content id, the bytes
 * stored under that id in the event's data bundle are decoded as UTF-8 JSON, and that JSON becomes
 * either a list of recognized words or, for an nlp result, intent, answer and slot fields. Any
 * parse failure is logged and the result built so far is returned, so a caller may get null, an
 * empty result or a partly filled one. A separate helper reads one string key from a JSON text.
 */
package com.ellaza.android.aitalk;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.iflytek.aiui.AIUIEvent;
import com.ellaza.android.aitalk.bean.AiuiCommentBean;
import com.ellaza.android.aitalk.bean.AiuiCw;
import com.ellaza.android.aitalk.bean.AiuiSemanticBean;
import com.ellaza.android.aitalk.bean.AiuiText;
import com.ellaza.android.aitalk.bean.AiuiW;
import com.ellaza.meldeza.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AiuiResultAdapter implements ISpeechResultAdapter<AIUIEvent>{

    /**
     * Compared against the rc of an nlp intent: 0 and 3 are both handled as usable semantic
     * results, and 4 marks the question as unsupported.
     */
    private static final int RCSUSSERS = 0;

    private static final int RCNORESULT = 3;

    private static final int RCNOSUPPORT = 4;

    @Override
    public SpeechResult adapterSpeechData(AIUIEvent event) {
        // Stays null unless a content id is present and its bytes decode to non-empty text; in
        // those cases the caller receives null.
        SpeechResult speechResult = null;
        try {
            JSONObject bizParamJson = new JSONObject(event.info);
            // Only the first entry of data and of content is read; an empty array throws and ends
            // in the catch with a null result.
            JSONObject data = bizParamJson.getJSONArray("data").getJSONObject(0);
            JSONObject params = data.getJSONObject("params");
            String sub = params.optString("sub");
            JSONObject content = data.getJSONArray("content").getJSONObject(0);
            if (content.has("cnt_id")) {
                String cnt_id = content.getString("cnt_id");
                // The content id is the key into the event's data bundle, and the bytes under it
                // hold the actual result JSON.
                String getData = new String(event.data.getByteArray(cnt_id), "utf-8");
                if (!TextUtils.isEmpty(getData)) {
                    JSONObject cntJson = new JSONObject(getData);
                    Log.e("message", "cntJson结果数据==== " + cntJson.toString());

                    AppUtils.writeTxtToFile("AuI",cntJson.toString());

                    speechResult = new SpeechResult();
                    // A non-null text takes precedence, so the intent branch is skipped even when
                    // sub is nlp.
                    if (!cntJson.isNull("text")) {

                        JSONObject jsonObject = cntJson.optJSONObject("text");
                        if (jsonObject!=null) {
                            //解析JsonObject的text内容
                            AiuiText aiuiText = JSON.parseObject(jsonObject.toString(), AiuiText.class);

                            //单个文字集合
                            List<String> partStrings = new ArrayList<>();

                            // Words are flattened in order: each ws entry holds a cw list and each
                            // cw item adds its w string, so ws [[a],[b,c]] gives [a, b, c].
                            List<AiuiCw> cw = aiuiText.getWs();
                            for (AiuiCw aiuiCw : cw) {
                                //每个单字集合
                                List<AiuiW> ws = aiuiCw.getCw();

                                for (AiuiW aiuiW : ws) {
                                    String currentWord = aiuiW.getW();
                                    partStrings.add(currentWord);
                                }
                            }
                        speechResult.setPartString(partStrings);
                        }
                    } else if ("nlp".equals(sub)&&!cntJson.isNull("intent")){
                        JSONObject result = cntJson.optJSONObject("intent");
                        if (result != null) {

                            AiuiCommentBean aiuiCommentBean = JSON.parseObject(result.toString(),AiuiCommentBean.class);

                            // The spoken input is recorded for every rc, including unsupported or
                            // unknown ones.
                            speechResult.setSpeechInput(aiuiCommentBean.getText());
                            //语义后处理 rc==0成功，4:不支持智能识别  3：没有结果
                            if (aiuiCommentBean.getRc() == RCSUSSERS || aiuiCommentBean.getRc() == RCNORESULT) {

                                Log.e("message", "service==========" + aiuiCommentBean.getService());
                                speechResult.setIntention(aiuiCommentBean.getService());
                                //添加应该播报的答案
                                speechResult.setSpeechAnswer(aiuiCommentBean.getAnswer());
                                //添加auto,poi等语义结果
                                speechResult.setResponse(aiuiCommentBean.getData());

                                JSONObject semantic = aiuiCommentBean.getSemantic();
                                if (semantic!=null){
                                    AiuiSemanticBean aiuiSemanticBean = JSON.parseObject(semantic.toString(), AiuiSemanticBean.class);

                                    speechResult.setIntent(aiuiSemanticBean.getIntent());

                                    //semantic.isNull("attr")为false，解析为moreresult语义，为true解析为slots语义
                                    if (!semantic.isNull("attr")) {
                                        speechResult.addSemantic("moreresult", aiuiSemanticBean);

                                    } else {
                                        // A semantic without attr is read as slots, each stored
                                        // under its own name. A missing slots key throws here, and
                                        // the catch then returns the result with intention, answer
                                        // and intent already set.
                                        JSONArray slots = semantic.getJSONArray("slots");

                                        if (slots != null && slots.length() > 0) {
                                            for (int i = 0; i < slots.length(); i++) {
                                                JSONObject jsonObject = slots.getJSONObject(i);

                                                //设置解析bean
                                                AiuiSemanticBean semanticBean = JSON.parseObject(jsonObject.toString(), AiuiSemanticBean.class);

                                                //设置key
                                                String semanticKey = jsonObject.getString("name");
                                                speechResult.addSemantic(semanticKey, semanticBean);
                                            }
                                        }
                                    }
                                }

                                //不支持的问题
                            } else if (aiuiCommentBean.getRc() == RCNOSUPPORT) {
                                // For rc 4 only the input and the intention "no" are set; any
                                // other rc leaves just the input set.
                                speechResult.setIntention("no");
                            }

                        }
                    }
                }
            }
        } catch (Exception e){
            Log.e("message","异常==="+e.toString());
        }
        return speechResult;
    }

    /**
     * Returns "" when fastjson yields no object for the text, and null when the object has no such
     * key.
     */
    public String parseJSONWithJSONObject(String jsonData,String key) {
        String t;

        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject!=null){
            t = jsonObject.getString(key);
        } else {
            return "";

        }
        return t;
    }
}
