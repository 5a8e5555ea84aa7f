package com.eldera.bdbk.android.feed;

import static com.eldera.bdbk.android.TestSupport.findAll;
import static com.eldera.bdbk.android.TestSupport.waitUntil;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.bean.NewsModel;
import com.eldera.bdbk.android.ui.MainActivity;
import com.qxq.base.QxqBaseRecyclerViewAdapter;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starting the main screen against the replacement server and reading its feed lists. */
final class Feed {

    private Feed() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity startMain() {
        TestSupport.server();
        return TestSupport.closeAfter(Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    /** The attached fragment of a type under a fragment manager and its children, or null. */
    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The list of a fragment, once it is built. */
    static RecyclerView list(Fragment f) {
        return f == null || f.getView() == null ? null : findAll(f.getView(), RecyclerView.class).get(0);
    }

    @SuppressWarnings("unchecked")
    static QxqBaseRecyclerViewAdapter<Object> adapter(RecyclerView list) {
        return (QxqBaseRecyclerViewAdapter<Object>) list.getAdapter();
    }

    /** The rows of a list: articles by id, "AD" for a stand-in ad, "ad:<title>" for a server ad row. */
    static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        QxqBaseRecyclerViewAdapter<Object> a = adapter(list);
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            Object o;
            try {
                o = a.getItem(i);
            } catch (IndexOutOfBoundsException footer) {
                break;
            }
            NewsModel n = o instanceof NewsModel ? (NewsModel) o : null;
            s.append(i > 0 ? "," : "").append(n == null ? "AD" : n.getLookNum().equals("ad") ? "ad:" + n.getTitle() : n.getId());
        }
        return s.toString();
    }

    /** Waits until the main screen has built the fragment's list. */
    static <T extends Fragment> T waitFor(MainActivity main, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> list(fragment(main.getSupportFragmentManager(), type)) != null);
        return fragment(main.getSupportFragmentManager(), type);
    }

    /** Waits until the main screen shows the fragment's list with more than min rows. */
    static RecyclerView waitForRows(MainActivity main, Class<? extends Fragment> type, int min) {
        waitUntil(type.getSimpleName() + " rows", () -> {
            RecyclerView l = list(fragment(main.getSupportFragmentManager(), type));
            return l != null && l.getAdapter().getItemCount() > min;
        });
        return list(fragment(main.getSupportFragmentManager(), type));
    }

    /** Scrolls to the end of the list (which asks for more at its last row). */
    static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
    }

    /** The row's holder, once the list has laid it out. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The text of the list's last row, the footer, once laid out. */
    static String footer(RecyclerView list) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return h != null && h.itemView instanceof TextView ? ((TextView) h.itemView).getText().toString() : "";
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }
}
