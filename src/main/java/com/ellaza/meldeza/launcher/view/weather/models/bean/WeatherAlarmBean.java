/*
 * Serializable holder for a weather alarm response: a status code, a detail text and a list of
 * alarm entries. Each entry is a nested DataBean with region, issuer, type, level, times and
 * message text. Values only pass through getters and setters, with no parsing or validation, so
 * whatever a deserializer or caller sets is returned unchanged.
 */
package com.ellaza.meldeza.launcher.view.weather.models.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherAlarmBean implements Serializable{
    /**
     * code : 100
     * detail :
     * data : [{"alarmContent":"厦门市气象台2017年10月16日15时发布雷电黄色预警：受雷暴云系影响，预计，本市今后3小时内，雷电活动较为频繁，可能会导致雷击事故。请注意防范。","districtName":"","downloadDate":null,"cpName":"厦门市气象台","alarmType":"雷电","publicTime":"2017-10-16 15:00:00","cityName":"厦门市","adminCode":"350200","alarmLevel":"黄色","provinceName":"福建省","time":"2017年10月16日15时"}]
     */

    private String code;
    private String detail;
    /**
     * Stays null until setData is called. getData returns this same list object, so a caller that
     * modifies it changes the bean.
     */
    private ArrayList<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so entries exist without an outer instance. It is Serializable so the
     * outer bean's ArrayList of entries can be serialized along with it.
     */
    public static class DataBean implements Serializable{
        /**
         * alarmContent : 厦门市气象台2017年10月16日15时发布雷电黄色预警：受雷暴云系影响，预计，本市今后3小时内，雷电活动较为频繁，可能会导致雷击事故。请注意防范。
         * districtName :
         * downloadDate : null
         * cpName : 厦门市气象台
         * alarmType : 雷电
         * publicTime : 2017-10-16 15:00:00
         * cityName : 厦门市
         * adminCode : 350200
         * alarmLevel : 黄色
         * provinceName : 福建省
         * time : 2017年10月16日15时
         */

        private String alarmContent;
        private String districtName;
        /**
         * Typed Object rather than a date, so any value set here is held as is and callers must
         * check its type before casting.
         */
        private Object downloadDate;
        private String cpName;
        private String alarmType;
        /**
         * Kept as a plain string; the sample above shows 'yyyy-MM-dd HH:mm:ss' text, but nothing
         * here parses or checks the format.
         */
        private String publicTime;
        private String cityName;
        /**
         * Held as a string, so leading zeros or non-numeric values pass through unchanged.
         */
        private String adminCode;
        private String alarmLevel;
        private String provinceName;
        /**
         * Free-text time, stored separately from publicTime; the two are never compared or kept in
         * step.
         */
        private String time;

        public String getAlarmContent() {
            return alarmContent;
        }

        public void setAlarmContent(String alarmContent) {
            this.alarmContent = alarmContent;
        }

        public String getDistrictName() {
            return districtName;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }

        public Object getDownloadDate() {
            return downloadDate;
        }

        public void setDownloadDate(Object downloadDate) {
            this.downloadDate = downloadDate;
        }

        public String getCpName() {
            return cpName;
        }

        public void setCpName(String cpName) {
            this.cpName = cpName;
        }

        public String getAlarmType() {
            return alarmType;
        }

        public void setAlarmType(String alarmType) {
            this.alarmType = alarmType;
        }

        public String getPublicTime() {
            return publicTime;
        }

        public void setPublicTime(String publicTime) {
            this.publicTime = publicTime;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getAdminCode() {
            return adminCode;
        }

        public void setAdminCode(String adminCode) {
            this.adminCode = adminCode;
        }

        public String getAlarmLevel() {
            return alarmLevel;
        }

        public void setAlarmLevel(String alarmLevel) {
            this.alarmLevel = alarmLevel;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
