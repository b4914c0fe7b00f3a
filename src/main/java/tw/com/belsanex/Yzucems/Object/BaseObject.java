package tw.com.belsanex.Yzucems.Object;

/** Reply that carries only a status code (A10, D1-D3, E10-E15, R0, ...). */
public class BaseObject {
    private String status_code;

    public String getStatus_code() {
        return status_code;
    }
}
