package tw.com.belsanex.Yzucems.Object;

import java.util.List;

/** Reply to E4: classes (organizetion) with their teams (organizetion_second_ary). */
public class ClassObject extends BaseObject {
    private List<ClassBean> organizetion;

    public List<ClassBean> getOrganizetion() {
        return organizetion;
    }

    /** One class and its teams. */
    public static class ClassBean {
        private String organizetion_key;
        private String organizetion_name;
        private List<TeamBean> organizetion_second_ary;

        public String getOrganizetion_key() {
            return organizetion_key;
        }

        public String getOrganizetion_name() {
            return organizetion_name;
        }

        public List<TeamBean> getOrganizetion_second_ary() {
            return organizetion_second_ary;
        }

        /** One team of a class. */
        public static class TeamBean {
            private String organizetion_key;
            private String organizetion_name;

            public String getOrganizetion_key() {
                return organizetion_key;
            }

            public String getOrganizetion_name() {
                return organizetion_name;
            }
        }
    }
}
