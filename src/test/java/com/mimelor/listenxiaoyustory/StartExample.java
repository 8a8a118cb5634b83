/*
 * Drives the home screen after a guest login. It blocks in waitFor until the more-stories grid
 * shows some text. It then prints the tab bar and each section's heading beside its grid's texts,
 * and finally requires the fragment content view to hold text.
 */
package com.mimelor.listenxiaoyustory;

import android.view.View;

import com.mimelor.listenxiaoyustory.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command: launches the app against the replacement backend, logs in as a guest and
 * prints what the home screen shows. It fails when the home screen is not reached.
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        final MainActivity main = loginAsGuest();
        final View content = main.findViewById(R.id.fragment_content);
        waitFor("home sections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check short-circuits, so texts is only given the grid once it is in the
                // layout; an empty grid keeps the condition false.
                return main.findViewById(R.id.more_story_gridview) != null
                        && texts(main.findViewById(R.id.more_story_gridview)).size() > 0;
            }
        });
        System.out.println("Tabs: " + texts(main.findViewById(R.id.main_buttom_layout)));
        print("Sorts", main.findViewById(R.id.gridview_sort));
        print(texts(main.findViewById(R.id.tv_today_recommand)).toString(), main.findViewById(R.id.today_recommend_gridview));
        print(texts(main.findViewById(R.id.tv_topic)).toString(), main.findViewById(R.id.more_topic_gridview));
        print(texts(main.findViewById(R.id.tv_more_story)).toString(), main.findViewById(R.id.more_story_gridview));
        // content was looked up before the wait; the test fails here if texts finds nothing in it.
        assertTrue(texts(content).size() > 0);
    }

    private static void print(String heading, View grid) {
        System.out.println(heading + ": " + texts(grid));
    }
}
