package tw.com.belsanex.Yzucems.Object;

/** Reply to A11 (SMS code check): only status_code, from BaseObject. */
public class VerificationObject extends BaseObject {
}
