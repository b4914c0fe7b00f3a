package tw.com.belsanex.Yzucems.Object;

import java.util.List;

/** Reply to E7: the teacher / organizetion / society rows of the group settings. */
public class CheckGroupObject extends BaseObject {
    private List<CheckBean> teacher;
    private List<CheckBean> organizetion;
    private List<CheckBean> society;

    public List<CheckBean> getTeacher() {
        return teacher;
    }

    public List<CheckBean> getOrganizetion() {
        return organizetion;
    }

    public List<CheckBean> getSociety() {
        return society;
    }

    /** One row; checked is "1" public, "2" not. */
    public static class CheckBean {
        private String key;
        private String name;
        private String first_name;
        private String checked;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getChecked() {
            return checked;
        }

        public void setChecked(String checked) {
            this.checked = checked;
        }
    }
}
