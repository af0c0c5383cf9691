import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivan.caribbeanrecaudo.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of a start, and no more: Robolectric launches the app's launcher activity the
 * way Android would, and this prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // view tree is built as it is on a real launch.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextInputLayout)
            System.out.println("[" + ((TextInputLayout) view).getHint() + "]");
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets; "[null]" means it has neither text
            // nor hint, so nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!"[null]".equals(shown))
                System.out.println(shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
