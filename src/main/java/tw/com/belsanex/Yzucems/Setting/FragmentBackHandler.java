package tw.com.belsanex.Yzucems.Setting;

/**
 * A fragment that wants the back press first; true means it handled it.
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
