package tw.com.belsanex.Yzucems.Object;

import java.util.List;

/** Reply to E3: the signed-in member's own profile. */
public class MeObject extends BaseObject {
    private String member_pic;
    private String member_name;
    private String member_level_department;
    private String member_society;
    private String member_phone;
    private String member_phone_backup;
    private String member_phone_backup_two;
    private String member_email;
    private String member_email_backup;
    private String member_email_backup_two;
    private String member_wechat_id;
    private String member_line_id;
    private String member_certification;
    private String member_service;
    private String member_company;
    private String member_company_department;
    private String member_company_position;
    private String member_company_address;
    private String member_company_tel;
    private String member_company_url;
    private String member_company_backup;
    private String member_company_department_backup;
    private String member_company_position_backup;
    private String member_company_address_backup;
    private String member_company_tel_backup;
    private String member_company_url_backup;
    private String member_tel;
    private List<String> member_column_permission_ary;

    public String getMember_pic() {
        return member_pic;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_level_department() {
        return member_level_department;
    }

    public String getMember_society() {
        return member_society;
    }

    public String getMember_phone() {
        return member_phone;
    }

    public String getMember_phone_backup() {
        return member_phone_backup;
    }

    public String getMember_phone_backup_two() {
        return member_phone_backup_two;
    }

    public String getMember_email() {
        return member_email;
    }

    public String getMember_email_backup() {
        return member_email_backup;
    }

    public String getMember_email_backup_two() {
        return member_email_backup_two;
    }

    public String getMember_wechat_id() {
        return member_wechat_id;
    }

    public String getMember_line_id() {
        return member_line_id;
    }

    public String getMember_certification() {
        return member_certification;
    }

    public String getMember_service() {
        return member_service;
    }

    public String getMember_company() {
        return member_company;
    }

    public String getMember_company_department() {
        return member_company_department;
    }

    public String getMember_company_position() {
        return member_company_position;
    }

    public String getMember_company_address() {
        return member_company_address;
    }

    public String getMember_company_tel() {
        return member_company_tel;
    }

    public String getMember_company_url() {
        return member_company_url;
    }

    public String getMember_company_backup() {
        return member_company_backup;
    }

    public String getMember_company_department_backup() {
        return member_company_department_backup;
    }

    public String getMember_company_position_backup() {
        return member_company_position_backup;
    }

    public String getMember_company_address_backup() {
        return member_company_address_backup;
    }

    public String getMember_company_tel_backup() {
        return member_company_tel_backup;
    }

    public String getMember_company_url_backup() {
        return member_company_url_backup;
    }

    public String getMember_tel() {
        return member_tel;
    }

    public List<String> getMember_column_permission_ary() {
        return member_column_permission_ary;
    }
}
