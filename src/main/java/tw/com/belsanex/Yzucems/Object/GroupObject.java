package tw.com.belsanex.Yzucems.Object;

import java.util.List;

/** Reply to E5: the organizetion (group) list for the contacts search picker. */
public class GroupObject extends BaseObject {
    private List<OrganizetionBean> organizetion;

    public List<OrganizetionBean> getOrganizetion() {
        return organizetion;
    }

    /** One group. */
    public static class OrganizetionBean {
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
