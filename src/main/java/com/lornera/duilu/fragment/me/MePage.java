package com.lornera.duilu.fragment.me;

import android.content.Context;
import android.view.View;

import com.lornera.duilu.model.UserBean;

/**
 * One page of the Me tab's header pager. Its view is built once, in the constructor, and is both
 * the page and the pager's key object.
 */
public abstract class MePage {

    protected Context context;
    private View view;

    public MePage(Context context) {
        this.context = context;
        // createView runs before subclass field initializers, so subclass view fields take none.
        view = createView();
    }

    public View getView() {
        return view;
    }

    protected abstract View createView();

    /** Shows the user's fields; a null user leaves the views as they are. */
    public abstract void setUser(UserBean user);
}
