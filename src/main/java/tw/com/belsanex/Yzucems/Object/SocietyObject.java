package tw.com.belsanex.Yzucems.Object;

import java.util.List;

/** Reply to E6: the society list for the contacts search picker. */
public class SocietyObject extends BaseObject {
    private List<SocietyBean> society;

    public List<SocietyBean> getSociety() {
        return society;
    }

    /** One society. */
    public static class SocietyBean {
        private String society_code;
        private String society_name;

        public String getSociety_code() {
            return society_code;
        }

        public String getSociety_name() {
            return society_name;
        }
    }
}
