package com.braravan.app.aptet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravan.app.aptet.api.Responses.Data.ExamHandler;
import com.braravan.app.aptet.api.Responses.Data.Question;
import com.braravan.app.aptet.components.TimerText.TimerTextView;
import com.braravan.app.aptet.stubs.Billing;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exam categories and the attempt gate, the subscription, starting a test, taking it
 * and its result.
 */
public class ExamTest extends ScreenTest {

    @After
    public void unpaid() {
        // Without this reset, a test that set the paid flag would make purchases succeed in every
        // later test.
        Billing.setPaidForTests(false);
    }

    /**
     * The category buttons arrive from the server on the main looper, so the layout is polled
     * until it holds exactly three children; await fails the test if that does not happen within
     * its wall-clock limit.
     */
    private static Button category(Activity home, int index) {
        LinearLayout buttons = home.findViewById(R.id.btnlayout);
        await(Duration.ZERO, () -> buttons.getChildCount() == 3);
        return (Button) buttons.getChildAt(index);
    }

    /**
     * Starts the test of a category from the home page: the question screen.
     */
    private static Activity takeTest(Activity home, int index) {
        // This reaches the instructions only when the click is allowed, that is on a first attempt
        // or for a subscribed learner; otherwise a dialog shows and next fails after its wait.
        category(home, index).performClick();
        Activity instructions = next(home);
        click(instructions, R.id.btnGo);
        return next(instructions);
    }

    /**
     * Robolectric's shadow reports which drawable resource the option's background was created
     * from, which is how these tests tell the plain, right and wrong option states apart.
     */
    private static int background(Activity screen, int option) {
        return shadowOf(screen.findViewById(option).getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeListsTheCategoriesAndTheFirstAttemptOpensInstructions() {
        Activity home = atHome(newMobile());
        assertEquals("PSC Exam", category(home, 0).getText().toString());
        assertEquals("SSC Exam", category(home, 1).getText().toString());
        // The second category is open to a learner and the third is disabled.
        assertTrue(category(home, 1).isEnabled());
        assertFalse(category(home, 2).isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.grpLayout_two).getVisibility());

        category(home, 0).performClick();
        Activity instructions = next(home);
        assertEquals(Instructions.class, instructions.getClass());
        // The first category gives 20 questions in 75 minutes, the figures the timer test divides.
        assertEquals("20", text(instructions, R.id.txtNo));
        assertEquals("75 minutes", text(instructions, R.id.txtTimer));
    }

    @Test
    public void aTestIsGradedOnTapAndKeepsItsAnswersThenShowsTheResult() {
        Activity test = takeTest(atHome(newMobile()), 0);
        assertEquals(QuestionDisplayScreen.class, test.getClass());
        View actionBarView = ((AppCompatActivity) test).getSupportActionBar().getCustomView();
        assertEquals("PSC Exam", ((TextView) actionBarView.findViewById(R.id.title)).getText().toString());
        assertEquals("1/3", text(test, R.id.questionCount));
        assertEquals("Which is the largest state of India by area?", text(test, R.id.txtQuestion));
        click(test, R.id.btnPrev);   // before the first question: it stays
        assertEquals("1/3", text(test, R.id.questionCount));
        // On the first question the previous button is disabled as well as having no effect.
        assertFalse(test.findViewById(R.id.btnPrev).isEnabled());

        click(test, R.id.optionItemB);   // Rajasthan, right
        // A right tap marks the chosen option with the selector drawable, shows its description
        // button and locks the other options.
        assertEquals(R.drawable.option_button_bg_selector, background(test, R.id.optionItemB));
        assertEquals(View.VISIBLE, test.findViewById(R.id.infobtnB).getVisibility());
        assertFalse(test.findViewById(R.id.optionItemA).isClickable());

        click(test, R.id.btnNext);
        assertEquals("2/3", text(test, R.id.questionCount));
        // Marks belong to each question, not to the option view: on question 2 the same view is
        // back to the plain drawable.
        assertEquals(R.drawable.option_item_selector, background(test, R.id.optionItemB));
        click(test, R.id.optionItemA);   // Bankim Chandra Chatterjee, wrong
        // A wrong tap marks the choice with the error drawable and also reveals the correct
        // option, C here, with its description button; every option is then locked.
        assertEquals(R.drawable.option_button_bg_error, background(test, R.id.optionItemA));
        assertEquals(R.drawable.option_button_bg_selector, background(test, R.id.optionItemC));
        assertEquals(View.VISIBLE, test.findViewById(R.id.infobtnC).getVisibility());
        assertFalse(test.findViewById(R.id.optionItemD).isClickable());

        click(test, R.id.btnPrev);
        assertEquals("1/3", text(test, R.id.questionCount));
        // Going back redraws the first question's stored mark and lock, and going forward again
        // shows question 2's error mark.
        assertEquals(R.drawable.option_button_bg_selector, background(test, R.id.optionItemB));
        assertFalse(test.findViewById(R.id.optionItemC).isClickable());
        click(test, R.id.btnNext);
        assertEquals(R.drawable.option_button_bg_error, background(test, R.id.optionItemA));

        // Submit lives in the action bar's custom view and asks for confirmation first; only the
        // dialog's positive button opens the result screen.
        actionBarView.findViewById(R.id.btnsubmit).performClick();
        assertTrue(dialogMessage().endsWith(test.getString(R.string.exitalert)));
        ShadowDialog.getLatestDialog().findViewById(R.id.fancyPositive).performClick();
        Activity result = next(test);
        assertEquals("1 : Correct", text(result, R.id.txtcorrect));
        assertEquals("1 : InCorrect", text(result, R.id.txtincorrect));
        assertEquals("0 : UnAttended", text(result, R.id.txtunanswered));
        // With 10 marks a question and 0.66 taken off per wrong answer, 1 x 10 - 1 x 0.66 = 9.34,
        // shown rounded as 9.0 out of 200.
        assertEquals("9.0/200", text(result, R.id.btnresult));
    }

    @Test
    public void nextOnAOneQuestionTestStaysOnIt() {
        // The JSON's correctans equals the text of option B, so the later tap on B is graded
        // right. The list goes in as the "Questions" extra, which starts the question screen
        // without the home or the instructions.
        Question only = new Gson().fromJson("{\"id\":7,\"question\":\"2 + 2 = ?\",\"optA\":\"3\",\"optB\":\"4\","
                + "\"optC\":\"5\",\"optD\":\"6\",\"correctans\":\"4\"}", Question.class);
        ((Aptet) context()).getCurrentUser().setUserID(4242);
        Activity test = start(new Intent(context(), QuestionDisplayScreen.class)
                .putExtra("Questions", new ArrayList<>(Arrays.asList(only))));
        // Next on the last question leaves the count at 1/1 and the question still answerable.
        click(test, R.id.btnNext);
        assertEquals("1/1", text(test, R.id.questionCount));
        click(test, R.id.optionItemB);
        assertEquals(R.drawable.option_button_bg_selector, background(test, R.id.optionItemB));
    }

    @Test
    public void theTimersRunAndReadingADescriptionMovesThemOn() {
        Activity test = takeTest(atHome(newMobile()), 0);
        TimerTextView questionClock = test.findViewById(R.id.txtTimeRemaining);
        TimerTextView totalClock = test.findViewById(R.id.txtTotalTime);
        // 75 minutes over 20 questions is 3.75 minutes, and the expected display of 00:03:00 is
        // that value cut to whole minutes.
        assertEquals("00:03:00", questionClock.getText().toString());   // 75 minutes over 20 questions
        assertEquals("01:15:00", totalClock.getText().toString());

        click(test, R.id.optionItemB);
        click(test, R.id.infobtnB);
        assertEquals("Rajasthan covers about 342,000 square kilometres, a tenth of India's area.", dialogMessage());
        // The end times are read while the description dialog is open; 30 seconds of app time then
        // pass before it is closed.
        long questionEnd = questionClock.getEndTime();
        long totalEnd = totalClock.getEndTime();
        await(Duration.ofSeconds(30), () -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Closing the dialog moves both end times later by the reading time, 30000 ms plus under a
        // second of looper slack, so reading time is not charged, and the question clock still
        // shows its full three minutes.
        await(Duration.ZERO, () -> questionClock.getEndTime() != questionEnd);
        for (long moved : new long[]{questionClock.getEndTime() - questionEnd, totalClock.getEndTime() - totalEnd}) {
            assertTrue(moved >= 30000 && moved < 31000);
        }
        assertEquals("00:03:00", questionClock.getText().toString());

        // When the question clock runs out, the screen moves on and restarts that clock: 3 minutes
        // reach 2/3, 6 more reach 3/3, and on the last question the clock stays at zero.
        await(Duration.ofMinutes(3), () -> true);
        assertEquals("2/3", text(test, R.id.questionCount));
        await(Duration.ofMinutes(6), () -> true);
        assertEquals("3/3", text(test, R.id.questionCount));
        assertEquals("00:00:00", questionClock.getText().toString());

        // Counted time is now 3 + 6 + 66 = 75 minutes, with the reading pause excluded, so the
        // total clock hits zero and the screen raises the same exit confirmation as submit.
        await(Duration.ofMinutes(66), () -> true);
        assertEquals("00:00:00", totalClock.getText().toString());
        assertTrue(dialogMessage().endsWith(test.getString(R.string.exitalert)));
    }

    @Test
    public void laterAttemptsNeedASubscriptionThatOnlyAPaidPurchaseGives() {
        Activity home = atHome(newMobile());
        // The first takeTest uses the one free attempt. The next category click is refused with
        // the subscription dialog, and that dialog's button opens the subscription screen.
        takeTest(home, 0);
        category(home, 0).performClick();
        assertEquals("Hai Asha,Pay the subscription to enjoy unlimited access", dialogMessage());
        pressDialogButton();
        assertEquals(SubScriptionActivity.class, next(home).getClass());

        // The home's subscribe button opens the same screen directly, and its pay button goes
        // through Billing, which fails while the paid flag is false.
        click(home, R.id.btnsubscribe);
        Activity subscription = next(home);
        click(subscription, R.id.btnPay);
        assertEquals("Payment not completed. You are not subscribed.", dialogMessage());
        pressDialogButton();
        // A failed purchase stores nothing: the Subscribed preference stays 0 and categories stay
        // refused.
        assertEquals(0, userPrefs().getInt("Subscribed", 0));
        category(home, 0).performClick();
        assertEquals("Hai Asha,Pay the subscription to enjoy unlimited access", dialogMessage());
        pressDialogButton();
        // Consumes the subscription screen that the dialog started, so a later next on home does
        // not pick up its Intent.
        next(home);

        Billing.setPaidForTests(true);
        // Pay is pressed again on the earlier subscription screen, now with the flag set. This
        // stores 1 in both the preferences and the current user, and the screen closes after its
        // dialog.
        click(subscription, R.id.btnPay);
        assertEquals("Subscribed. Enjoy unlimited access.", dialogMessage());
        pressDialogButton();
        assertTrue(subscription.isFinishing());
        assertEquals(1, userPrefs().getInt("Subscribed", 0));
        assertEquals(Integer.valueOf(1), ((Aptet) context()).getCurrentUser().getSubscription());

        category(home, 1).performClick();
        Activity instructions = next(home);
        // Once subscribed, the second category opens with its own counts and text, and its own
        // first question.
        assertEquals("50", text(instructions, R.id.txtNo));
        assertEquals("50 minutes", text(instructions, R.id.txtTimer));
        assertEquals("A practice test of the SSC pattern: 50 questions in 50 minutes.", text(instructions, R.id.content_justified));
        click(instructions, R.id.btnGo);
        Activity test = next(instructions);
        assertEquals("Choose the opposite of 'ancient'.", text(test, R.id.txtQuestion));
    }

    @Test
    public void aRefusedStartShowsTheDialogThatClosesInstructions() {
        ((Aptet) context()).getCurrentUser().setUserID(4242);   // no such user on the server
        // ExamCount 1, with a user id the server does not know, makes the start request fail; the
        // dialog's button closes the instructions.
        Activity instructions = start(new Intent(context(), Instructions.class).putExtra("ExamCount", 1));
        click(instructions, R.id.btnGo);
        assertEquals("Hai null,Failed to start test. Try Later.", dialogMessage());
        pressDialogButton();
        assertTrue(instructions.isFinishing());

        registered(newMobile());   // a learner without a subscription asks for a full set
        // A registered learner without a subscription who asks with ExamCount 2 gets the subscribe
        // message, and its button also closes the instructions.
        instructions = start(new Intent(context(), Instructions.class).putExtra("ExamCount", 2));
        click(instructions, R.id.btnGo);
        assertEquals("Hai null,Subscribe to take more tests", dialogMessage());
        pressDialogButton();
        assertTrue(instructions.isFinishing());
    }

    /**
     * Returns the option texts in A to D order, so a question's options can be compared as shown.
     */
    private static List<String> options(Activity test) {
        return Arrays.asList(text(test, R.id.optionItemA), text(test, R.id.optionItemB),
                text(test, R.id.optionItemC), text(test, R.id.optionItemD));
    }

    @Test
    public void aRepeatedSetIsRecordedAndShowsItsOptionsShuffled() {
        Activity home = atHome(newMobile());
        takeTest(home, 0);
        // The free attempt goes to the first category, then a paid purchase subscribes the learner
        // so the second category can be taken three times.
        Billing.setPaidForTests(true);
        click(home, R.id.btnsubscribe);
        click(next(home), R.id.btnPay);
        // Waits for the purchase dialog to show before pressing its button.
        dialogMessage();
        pressDialogButton();

        List<List<String>> inOrder = Arrays.asList(Arrays.asList("Old", "Antique", "Modern", "Aged"),
                Arrays.asList("28", "30", "32", "36"), Arrays.asList("0", "1", "2", "3"));
        Activity first = takeTest(home, 1);
        // setRepeat in the question screen's Intent counts earlier attempts at this set: 0, then
        // 1, then 2.
        assertEquals(0, first.getIntent().getIntExtra("setRepeat", -1));
        assertEquals(inOrder.get(0), options(first));

        Activity again = takeTest(home, 1);
        assertEquals(1, again.getIntent().getIntExtra("setRepeat", -1));
        // A random shuffle can leave one question's options in order, so the test asks only that
        // each question keeps its four options and that at least one of the three shows them
        // moved.
        boolean shuffled = false;
        for (int question = 0; question < 3; question++) {
            if (question > 0) {
                click(again, R.id.btnNext);
            }
            assertTrue(options(again).containsAll(inOrder.get(question)));
            shuffled |= !options(again).equals(inOrder.get(question));
        }
        assertTrue(shuffled);
        assertEquals(2, takeTest(home, 1).getIntent().getIntExtra("setRepeat", -1));
    }

    /**
     * Builds the answers in blocks: the first right entries are attended and right, the next wrong
     * entries attended but not right, and the last skipped entries unattended. For (3, 2, 1),
     * indexes 0 to 2 are right, 3 and 4 wrong, and 5 skipped. The result page starts straight from
     * these extras, its three counts are checked, and the score text is returned.
     */
    private static String score(int category, int questions, int right, int wrong, int skipped) {
        ArrayList<ExamHandler> answers = new ArrayList<>();
        for (int i = 0; i < right + wrong + skipped; i++) {
            ExamHandler answer = new ExamHandler();
            answer.setAttend(i < right + wrong);
            answer.setRightanswer(i < right);
            answers.add(answer);
        }
        Activity result = start(new Intent(context(), ResultPage.class).putExtra("examdata", answers)
                .putExtra("ExamCategory", category).putExtra("TotalQuestions", questions));
        assertEquals(right + " : Correct", text(result, R.id.txtcorrect));
        assertEquals(wrong + " : InCorrect", text(result, R.id.txtincorrect));
        assertEquals(skipped + " : UnAttended", text(result, R.id.txtunanswered));
        return text(result, R.id.btnresult);
    }

    /**
     * Marks per question are the category's total over the question count, 200 for category 1 and
     * 100 for category 2, less a fixed amount per wrong answer. The score is rounded to the
     * nearest whole mark, since 28.68 shows as 29 and 14.34 as 14. 150 right out of 150 still
     * totals exactly 200.
     */
    @Test
    public void theScoreTakesOffForWrongAnswersAndIsRounded() {
        assertEquals("29.0/200", score(1, 20, 3, 2, 1));   // 3 x 10 - 2 x 0.66 = 28.68
        assertEquals("14.0/100", score(2, 20, 3, 2, 1));   // 3 x 5 - 2 x 0.33 = 14.34
        assertEquals("200.0/200", score(1, 150, 150, 0, 0));   // 200 marks over 150 questions
    }
}
