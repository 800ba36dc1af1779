package com.telmevia.inspectaed.Controllers;

/**
 * Contract for screen controllers. Each canDisplay* method decides whether the header shows that
 * element, and each on* method handles a tap on it.
 */
public interface IController {
    // header What to show and display as a title
    String headerTitle();
    boolean canDisplayHeader();

    // header Back
    void onHeaderBack();
    boolean canDisplayHeaderBack();

    // header Cancel
    void onHeaderCancel();
    boolean canDisplayHeaderCancel();

    // header Action
    String headerAction();
    void onHeaderAction();
    boolean canDisplayHeaderAction();

    // navigation service
    void setNavigateListener(OnNavigateListener listener);

    // clean up held resources
    void cleanUp();
}
