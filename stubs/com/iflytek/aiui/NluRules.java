// Part of the iFlytek AIUI stand-in (no real SDK class): the meaning of an utterance, computed by a
// small rule table (pattern -> service, intent, slots) in place of AIUI's cloud semantics. Results
// are written in the JSON shapes AIUI sends: iat {"text":{"ws":[{"cw":[{"w":..}]}]}} and
// nlp {"intent":{"rc":..,"text":..,"service":..,"semantic":[{"intent":..,"slots":[..]}],..}}.
// No rule matching gives rc 4 (no meaning). Answers of question services are not made up here:
// only rules that can compute their answer carry one (weather: from the weather service, see
// WeatherAnswer; the time: from the clock).
package com.iflytek.aiui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NluRules {

    private static final String APP = "OS1195258364.";

    /**
     * Rows: pattern, service, intent, then slots as "name=value" where value may use $1..$9, and
     * "name@attr=value" for a slot with an attribute (music control). Patterns must match the
     * whole utterance (trailing punctuation removed first). First match wins.
     */
    private static final String[][] RULES = {
            // custom skill: instructions (exit works in every scene)
            {"(再见|拜拜|退出|退出语音|关闭语音)", APP + "INSTRUCTION", "EXIT"},
            {"(确定|确认|是的|是|好的|好|对)", APP + "INSTRUCTION", "CONFIRM"},
            {"(取消|不用了|不要|不需要|算了)", APP + "INSTRUCTION", "CANCEL"},
            {"(?:选择)?第([一二三四五六七八九十0-9]+)(?:个|项|条)?", APP + "INSTRUCTION", "SELECT", "number=$1"},
            {"上一页", APP + "INSTRUCTION", "PREPAGE"},
            {"下一页", APP + "INSTRUCTION", "NEXTPAGE"},
            {"(帮助|你能做什么|怎么用)", APP + "INSTRUCTION", "HELP"},
            {"(返回|返回上一级)", APP + "INSTRUCTION", "RETURN"},
            {"(打开)?设置", APP + "INSTRUCTION", "SETTING"},
            {"(打开)?收藏夹", APP + "INSTRUCTION", "FAVORITES"},
            // custom skill: navigation settings (AIUI's skill names zoom the other way round)
            {"放大地图", APP + "NAVIGATION", "ZOOMOUT"},
            {"缩小地图", APP + "NAVIGATION", "ZOOMIN"},
            {"(停止|结束|退出)导航", APP + "NAVIGATION", "STOPNAVI"},
            {"开始导航", APP + "NAVIGATION", "NAVIGATE_START"},
            {"(打开)?3D模式", APP + "NAVIGATION", "MODE_3D"},
            {"(打开)?2D模式", APP + "NAVIGATION", "MODE_2D"},
            {"(打开)?夜间模式", APP + "NAVIGATION", "MODE_NIGHT"},
            {"(打开)?白天模式", APP + "NAVIGATION", "MODE_DAY"},
            {"(模拟导航|开始模拟导航)", APP + "NAVIGATION", "SIMULATE"},
            {"路线全览", APP + "NAVIGATION", "ROUTE", "action=全览"},
            // custom skill: WeChat
            {"(读|播报|朗读)(一下)?微信(消息)?", APP + "WECHAT", "READMES"},
            {"(打开|开启)(消息)?免打扰", APP + "WECHAT", "DISTURB_ON"},
            {"(关闭|取消)(消息)?免打扰", APP + "WECHAT", "DISTURB_OFF"},
            {"登录微信", APP + "WECHAT", "LOGINWX"},
            {"(打开|切换到)喜马拉雅", APP + "MUSIC", "HIMALAYA"},
            {"(打开|返回)音乐", APP + "MUSIC", "OPEN"},
            {"(打开|播放)本地音乐", APP + "MUSIC", "LOCALMUSIC"},
            // map
            {"(打开地图|打开导航|返回导航)", "mapU", "OPEN_MAP"},
            {"(关闭地图|退出地图)", "mapU", "CLOSE_MAP"},
            {"(我要回家|回家|导航回家)", "mapU", "QUERY", "endLoc.ori_loc=家"},
            {"(我要去公司|去公司|导航去公司|导航到公司)", "mapU", "QUERY", "endLoc.ori_loc=公司"},
            {"我(现在)?在哪(里|儿)?", "mapU", "LOCATE", "endLoc.ori_loc=CURRENT_ORI_LOC", "startLoc.ori_loc=CURRENT_ORI_LOC"},
            {"(?:导航去|导航到|我要去|带我去|去)?(.+?)附近的(.+)", "mapU", "QUERY", "landmark.ori_loc=$1", "endLoc.ori_loc=$2"},
            {"(?:搜索|查找|找)?附近的(加油站)", "gasStation", "QUERY", "category=$1", "location.city=CURRENT_CITY", "location.poi=CURRENT_POI"},
            {"(?:搜索|查找|找)?附近的(停车场)", "parkingLot", "QUERY", "category=$1", "location.city=CURRENT_CITY", "location.poi=CURRENT_POI"},
            {"(?:搜索|查找|找)?附近的(酒店|宾馆)", "hotelSearch", "QUERY", "category=$1"},
            {"(?:搜索|查找|找)?附近的(餐厅|饭店|美食)", "restaurantSearch", "QUERY", "category=$1"},
            {"(?:搜索|查找|找)?附近的(.+)", "mapU", "QUERY", "landmark.ori_loc=CURRENT_ORI_LOC", "endLoc.ori_loc=$1"},
            {"(?:导航去|导航到|我要去|带我去|去)(.+)", "mapU", "QUERY", "endLoc.ori_loc=$1"},
            {"(导航|我要导航)", "mapU", "QUERY"},
            // phone
            {"(?:打电话给|呼叫|拨打|给)([0-9]{3,})(?:打电话|打个电话)?", "telephone", "DIAL", "code=$1"},
            {"(?:打电话给|呼叫|拨打)(.+)", "telephone", "DIAL", "name=$1"},
            {"给(.+?)打(个)?电话", "telephone", "DIAL", "name=$1"},
            {"(打开)?(通话记录)", "app", "LAUNCH", "name=$2"},
            {"(打开)?(通讯录)", "app", "LAUNCH", "name=$2"},
            // WeChat send
            {"(?:给|发微信给)(.+?)发(个)?微信", "weixin", "SEND", "receiver=$1", "contentType=text"},
            {"发微信给(.+)", "weixin", "SEND", "receiver=$1", "contentType=text"},
            {"发微信", "weixin", "SEND", "contentType=text"},
            // apps
            {"(打开)(微信|qq音乐|离线地图)", "app", "LAUNCH", "name=$2"},
            {"(退出|关闭)(微信)", "app", "EXIT", "name=$2"},
            // music control
            {"(播放)?上一首", "musicX", "INSTRUCTION", "insType=past"},
            {"(播放)?下一首", "musicX", "INSTRUCTION", "insType=next"},
            {"(暂停播放|暂停|停止播放)", "musicX", "INSTRUCTION", "insType=pause"},
            {"(继续播放|继续)", "musicX", "INSTRUCTION", "insType=replay"},
            {"(顺序播放)", "musicX", "INSTRUCTION", "insType=order"},
            {"(随机播放)", "musicX", "INSTRUCTION", "insType=random"},
            {"(循环播放)", "musicX", "INSTRUCTION", "insType=loop"},
            {"(单曲循环)", "musicX", "INSTRUCTION", "insType=cycle"},
            {"(关闭音乐)", "musicX", "INSTRUCTION", "insType=close"},
            {"(?:我要听|我想听|播放)(.+?)的(.+?)", "musicX", "PLAY", "artist=$1", "song=$2"},
            {"(?:我要听|我想听|播放)(相声)", "crossTalk", "QUERY", "category=$1"},
            {"(?:我要听|我想听|播放)(评书)", "storyTelling", "QUERY", "category=$1"},
            {"(?:我要听|我想听|播放)(.*故事)", "story", "QUERY", "category=$1"},
            {"(?:我要听|我想听)(?:歌|音乐)|播放音乐", "musicX", "PLAY"},
            {"(?:我要听|我想听|播放)(.+)", "musicX", "PLAY", "song=$1"},
            // news
            {"(?:我要听|播放|看)?(体育|娱乐|社会|军事|房产|汽车|本地|热点)新闻", "news", "PLAY", "category=$1"},
            {"(?:我要听|播放|看)?新闻", "news", "PLAY"},
            // questions whose answer comes from elsewhere
            {"(.*?)(今天|明天|后天)?(的)?天气(怎么样|如何)?", "weather", "QUERY", "location.city=$1", "datetime=$2"},
            {"(讲个笑话|说个笑话|讲笑话)", "joke", "QUERY"},
            {"(现在)?几点(了)?|现在(的)?时间", "datetimeX", "QUERY"},
            {"百科一下(.+)", "baike", "QUERY", "name=$1"},
    };

    private static final String CN_DIGITS = "零一二三四五六七八九";

    private NluRules() {
    }

    private static String clean(String text) {
        return text.trim().replaceAll("[，,。.！!？?\\s]+$", "");
    }

    public static String iatJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            String t = clean(text);
            for (int i = 0; i < t.length(); i++) {
                JSONObject w = new JSONObject().put("w", String.valueOf(t.charAt(i)));
                ws.put(new JSONObject().put("bg", i).put("cw", new JSONArray().put(w)));
            }
            JSONObject body = new JSONObject().put("sn", 1).put("ls", true).put("ws", ws);
            return new JSONObject().put("text", body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String nlpJson(String text) {
        return nlpJson(text, null);
    }

    /** The meaning of text; location is the device's, for answers that depend on it (weather). */
    public static String nlpJson(String text, android.location.Location location) {
        String t = clean(text);
        try {
            JSONObject intent = new JSONObject();
            intent.put("text", t);
            for (String[] rule : RULES) {
                Matcher m = Pattern.compile(rule[0]).matcher(t);
                if (!m.matches()) {
                    continue;
                }
                JSONArray slots = new JSONArray();
                for (int i = 3; i < rule.length; i++) {
                    String spec = rule[i];
                    int eq = spec.indexOf('=');
                    String name = spec.substring(0, eq);
                    String value = expand(spec.substring(eq + 1), m);
                    if (value.isEmpty()) {
                        continue;
                    }
                    if ("number".equals(name)) {
                        // AIUI gives numbers as digits ("第二个" -> "2").
                        value = toNumber(value);
                    }
                    JSONObject slot = new JSONObject().put("name", name).put("value", value).put("normValue", value);
                    slots.put(slot);
                }
                JSONObject semantic = new JSONObject().put("intent", rule[2]).put("slots", slots);
                intent.put("rc", 0);
                intent.put("service", rule[1]);
                intent.put("semantic", new JSONArray().put(semantic));
                intent.put("data", new JSONObject().put("result", new JSONArray()));
                if ("weather".equals(rule[1])) {
                    String answer = WeatherAnswer.answer(expand("$1", m), expand("$2", m), location);
                    if (answer != null) {
                        intent.put("answer", new JSONObject().put("text", answer));
                    }
                }
                if ("datetimeX".equals(rule[1])) {
                    java.util.Calendar now = java.util.Calendar.getInstance();
                    intent.put("answer", new JSONObject().put("text", String.format("现在是%d点%02d分",
                            now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE))));
                }
                return new JSONObject().put("intent", intent).toString();
            }
            intent.put("rc", 4);
            return new JSONObject().put("intent", intent).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String expand(String template, Matcher m) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c == '$' && i + 1 < template.length() && Character.isDigit(template.charAt(i + 1))) {
                int g = template.charAt(++i) - '0';
                String v = g <= m.groupCount() ? m.group(g) : null;
                if (v != null) {
                    sb.append(v);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /** "三" -> "3", "十二" -> "12", digits unchanged. */
    static String toNumber(String v) {
        if (v.matches("[0-9]+")) {
            return v;
        }
        int n = 0;
        int cur = 0;
        for (char c : v.toCharArray()) {
            if (c == '十') {
                n += (cur == 0 ? 1 : cur) * 10;
                cur = 0;
            } else {
                int d = CN_DIGITS.indexOf(c);
                if (d >= 0) {
                    cur = d;
                }
            }
        }
        return String.valueOf(n + cur);
    }
}
