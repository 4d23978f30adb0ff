/*
 * Fills each row of a goals list with the goal's name, an optional formatted deadline date and an
 * optional round image. It adds a header above a row whenever that row's deadline label differs
 * from the row before it. getView reuses inflated rows through a ViewHolder kept in the view tag.
 * For each row it calls getDeadlineLabel twice, for the current and the previous goal, against one
 * shared Calendar instant so both labels measure from the same "now". getDeadlineLabel turns
 * highlight codes 1 to 3 into fixed labels and otherwise sorts the deadline's distance from now
 * into week, month and year ranges.
 */
package co.altetec.lifestrategy.goals;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.SampledBitmapLoader;
import co.altetec.lifestrategy.helpers.StoragePaths;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GoalAdapter extends ArrayAdapter<GoalItem> {

    /**
     * Used to inflate rows, read string resources and format dates with the user's date settings.
     */
    Context context;
    /**
     * The same list handed to the superclass; getView indexes it directly by position, so its
     * order decides which rows share a section header.
     */
    ArrayList<GoalItem> goals = null;

    public GoalAdapter(Context context, ArrayList<GoalItem> goals) {
        // The layout and entry_text id are given to the superclass as well, although getView below
        // inflates list_goals itself.
        super(context, R.layout.list_goals, R.id.entry_text, goals);
        this.context = context;
        this.goals = goals;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Add a year/section item before a specific list item
        int showSection = 0;
        String deadlineString;

        //Create default view and viewholder
        View view = convertView;
        ViewHolder viewHolder = null;

        //Initialize viewholder objects
        if (view == null) {
            //Allows for recycling views and holders in a listview
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView attaches the returned row itself; parent
            // is passed only for layout parameters.
            view = inflater.inflate(R.layout.list_goals, parent, false); //Get and inflate default listview item
            viewHolder = new ViewHolder(); //Create and initialize new holder

            viewHolder.titleView = (TextView) view.findViewById(R.id.entry_text);
            viewHolder.sectionHeader = (TextView) view.findViewById(R.id.list_section_header);
            viewHolder.dateText = (TextView) view.findViewById(R.id.goal_date_text);
            viewHolder.dateContainer = (View) view.findViewById(R.id.goal_date_view);
            viewHolder.imageView = (CircleImageView) view.findViewById(R.id.list_image);

            view.setTag(viewHolder); //Save viewholder in list item view for recycling later
        }

        // Read back for both new and recycled rows, so every field below must be set on each call
        // or a recycled row keeps the previous goal's values.
        viewHolder = (ViewHolder) view.getTag();

        //Geting to know goal data set
        viewHolder.titleView.setText(goals.get(position).getName());
        long deadline = goals.get(position).getDeadline();
        int highlight = goals.get(position).getHighlight();

        Calendar now = Calendar.getInstance();

        // This label decides the section grouping and is also the header text.
        deadlineString = getDeadlineLabel(deadline, highlight, now);


        // A header is shown on the first row and on any row whose label differs from the previous
        // goal's; e.g. labels this_week, this_week, next_month give headers on rows 0 and 2 only.
        if (position == 0) {
            showSection = 1;
        } else if (!deadlineString.equals(getDeadlineLabel(goals.get(position-1).getDeadline(), goals.get(position-1).getHighlight(), now))) {
            showSection = 1;
        }


        //Show or hide date
        if (highlight > 0 && highlight <= 3) {
            // Goals with highlight 1 to 3 get a fixed label instead of a date bucket, so their
            // date box is hidden.
            viewHolder.dateContainer.setVisibility(View.GONE);
        } else {
            viewHolder.dateContainer.setVisibility(View.VISIBLE);
            //Show date
            DateFormat formatter = android.text.format.DateFormat.getDateFormat(context);
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(deadline);

            String formattedDate = formatter.format(calendar.getTime());

            viewHolder.dateText.setText(formattedDate);
        }

        // Text is set even when the header is hidden, so a recycled row always holds this goal's
        // label.
        viewHolder.sectionHeader.setText(deadlineString);

        if (showSection != 0) {
            viewHolder.sectionHeader.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sectionHeader.setVisibility(View.GONE);
        }


        //Set item image if external storage is mounted
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            Bitmap image = null;
            // The file name comes from the goal id, e.g. goal 12 reads g-12.jpg inside
            // StoragePaths.IMAGE_DIR.
            String imagePath = StoragePaths.IMAGE_DIR + "/g-" + goals.get(position).getId() + ".jpg";

            //Get the dimensions in pixels
            Resources r = context.getResources();
            // Density 2.75 gives 206 px.
            int px = (int) (r.getDisplayMetrics().density * 75);

            // The target size is 75 dp converted to pixels; a null result hides the image below.
            image = SampledBitmapLoader.loadSampledBitmap(context, imagePath, px);

            if (image != null) {
                viewHolder.imageView.setImageBitmap(image);
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the bitmap stops a recycled row from showing the previous goal's
                // picture.
                viewHolder.imageView.setImageBitmap(null);
                viewHolder.imageView.setVisibility(View.GONE);
            }

        } else {
            // When external storage is not mounted, no load is attempted and the image stays
            // hidden.
            viewHolder.imageView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Highlight 1, 2 and 3 map to lifelong, maybe someday and completed; any other value is
     * labelled by comparing deadline with the caller's now.
     */
    public String getDeadlineLabel(long deadline, int highlight, Calendar now) {

        String deadlineString;

        if (highlight == 1) {
            deadlineString = context.getResources().getString(R.string.lifelong);
        } else if (highlight == 2) {
            deadlineString = context.getResources().getString(R.string.maybe_someday);
        } else if (highlight == 3) {
            deadlineString = context.getResources().getString(R.string.completed);
        } else {
            long now_long = now.getTimeInMillis();
            Calendar deadlineCal = Calendar.getInstance();
            deadlineCal.setTimeInMillis(deadline);
            // Positive means the deadline is still ahead; zero or negative leads to expired below.
            long timeDifference = deadline - now_long;
            // This compares calendar year fields, not elapsed time, so a January deadline seen
            // from December counts as next year even if only days away.
            int yearDifference = deadlineCal.get(Calendar.YEAR) - now.get(Calendar.YEAR);

            // A negative yearDifference means an earlier year, whose deadline is already past, so
            // it reaches expired.
            if (yearDifference <= 0) {
                // Within the same year, a December deadline seen from January gives 11 and lands
                // on this_year.
                int monthDifference = deadlineCal.get(Calendar.MONTH) - now.get(Calendar.MONTH);

                if (timeDifference <= 0) {
                    deadlineString = context.getResources().getString(R.string.expired);
                } else {
                    // Trace: now is the 10th, deadline the 20th of the same month, so
                    // timeDifference is 864,000,000 ms, above one week and not above two, giving
                    // next_week.
                    if (monthDifference == 0) {
                        if (0 < timeDifference && timeDifference <= 604800000) { //One week in milliseconds
                            deadlineString = context.getResources().getString(R.string.this_week);
                        } else if (604800000 < timeDifference && timeDifference <= 1209600000) { //Two weeks in milliseconds
                            deadlineString = context.getResources().getString(R.string.next_week);
                        } else {
                            deadlineString = context.getResources().getString(R.string.this_month);
                        }
                    } else if (monthDifference == 1) {
                        deadlineString = context.getResources().getString(R.string.next_month);
                    } else {
                        deadlineString = context.getResources().getString(R.string.this_year);
                    }
                }

            } else if (yearDifference == 1) {
                deadlineString = context.getResources().getString(R.string.next_year);
            } else if (2<=yearDifference && yearDifference<=3) {
                deadlineString = context.getResources().getString(R.string.in_three_years);
            } else if (4<=yearDifference && yearDifference<=5) {
                deadlineString = context.getResources().getString(R.string.in_five_years);
            } else if (6<=yearDifference && yearDifference<=10) {
                deadlineString = context.getResources().getString(R.string.in_ten_years);
            } else {
                deadlineString = context.getResources().getString(R.string.long_term);
            }
        }

        return deadlineString;
    }

    //Recycled ViewHolder class
    static class ViewHolder {
        /**
         * Filled once when the row is inflated and reused on every later bind of that row.
         */
        public TextView titleView;
        public TextView sectionHeader;
        public TextView dateText;
        public View dateContainer;
        public CircleImageView imageView;
    }
}
