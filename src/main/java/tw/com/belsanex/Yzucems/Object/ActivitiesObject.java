package tw.com.belsanex.Yzucems.Object;

import java.io.Serializable;
import java.util.List;

/** Reply to B0 / D0: a list of activities in result. */
public class ActivitiesObject extends BaseObject {
    private List<ActivitiesBean> result;

    public List<ActivitiesBean> getResult() {
        return result;
    }

    /** One activity; passed between screens as the "ActivitiesBean" extra. */
    public static class ActivitiesBean implements Serializable {
        private String activities_id;
        private String activities_name;
        private String activities_short_name;
        private String activities_date;
        private String activities_starttime;
        private String activities_endtime;
        private String activities_addr;
        private String activities_meal;
        private String activities_sign_up_status;
        private String is_sign_up;
        private String is_read;

        public String getActivities_id() {
            return activities_id;
        }

        public String getActivities_name() {
            return activities_name;
        }

        public String getActivities_short_name() {
            return activities_short_name;
        }

        public String getActivities_date() {
            return activities_date;
        }

        public String getActivities_starttime() {
            return activities_starttime;
        }

        public String getActivities_endtime() {
            return activities_endtime;
        }

        public String getActivities_addr() {
            return activities_addr;
        }

        public String getActivities_meal() {
            return activities_meal;
        }

        public String getActivities_sign_up_status() {
            return activities_sign_up_status;
        }

        public String getIs_sign_up() {
            return is_sign_up;
        }

        public String getIs_read() {
            return is_read;
        }
    }
}
