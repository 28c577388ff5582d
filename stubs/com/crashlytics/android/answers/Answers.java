// Stand-in for the Answers analytics kit (com.crashlytics.android.answers), which no registry
// here serves. It records and sends nothing.
package com.crashlytics.android.answers;

public class Answers {
}
