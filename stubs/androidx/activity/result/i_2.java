package androidx.activity.result;

/** Stand-in for the activity-result type that CallbackHolder kind 5 holds; none of its members is called. */
public class i_2 {
}
