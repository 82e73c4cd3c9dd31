package cn.torsalio.kindergarten.bean;

/**
 * Holds one growth record of int scores for activities, meal, mood, politeness and sleep, a long
 * dt, a remark, a userType and a userName. It has only plain getters and setters. No range is
 * enforced on the scores, and any int is accepted.
 */
public class GrowthBean{

        /**
         * Int fields default to 0 and remark and userName default to null. An unset field is
         * therefore indistinguishable from a stored 0, or from a null that was set on purpose.
         */
        private int activities;
        /**
         * The dt value is held as a long, so values beyond the int range fit without truncation.
         */
        private long dt;
        private int meal;
        private int mood;
        private int polite;
        private String remark;
        private int sleep;
        private int userType;
        private String userName;

        public int getActivities() {
            return activities;
        }

        public void setActivities(int activities) {
            this.activities = activities;
        }

        public long getDt() {
            return dt;
        }

        public void setDt(long dt) {
            this.dt = dt;
        }

        public int getMeal() {
            return meal;
        }

        public void setMeal(int meal) {
            this.meal = meal;
        }

        public int getMood() {
            return mood;
        }

        public void setMood(int mood) {
            this.mood = mood;
        }

        public int getPolite() {
            return polite;
        }

        public void setPolite(int polite) {
            this.polite = polite;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getSleep() {
            return sleep;
        }

        public void setSleep(int sleep) {
            this.sleep = sleep;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
}
