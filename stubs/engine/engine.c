/*
 * Stand-in for the native game engine that the app loads (libWarEngine.so). It answers the app's
 * native calls and prints one line for each, with its arguments, through System.out.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, field);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void say_text(JNIEnv *env, const char *format, jstring text, int a, int b)
{
    char line[1024];
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(line, sizeof line, format, chars, a, b);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_alsara_utils_WarGamepad_resumeEvent(JNIEnv *env, jobject self)
{
    say(env, "engine: resumeEvent()");
}

JNIEXPORT void JNICALL Java_com_alsara_utils_WarGamepad_lowMemoryEvent(JNIEnv *env, jobject self)
{
    say(env, "engine: lowMemoryEvent()");
}

JNIEXPORT void JNICALL Java_com_alsara_utils_WarGamepad_imeClosed(JNIEnv *env, jobject self)
{
    say(env, "engine: imeClosed()");
}

JNIEXPORT jstring JNICALL Java_ir_dralaren_sa_VirtualKeyboardHandler_InputFilterText(JNIEnv *env, jclass cls, jstring text, jint start, jint until)
{
    say_text(env, "engine: InputFilterText(%s, %d, %d)", text, start, until);
    return text;
}

JNIEXPORT void JNICALL Java_ir_dralaren_sa_VirtualKeyboardHandler_InputKeyboardDismissed(JNIEnv *env, jclass cls)
{
    say(env, "engine: InputKeyboardDismissed()");
}

JNIEXPORT void JNICALL Java_ir_dralaren_sa_VirtualKeyboardHandler_InputOkPressed(JNIEnv *env, jclass cls, jboolean cancel)
{
    say(env, cancel ? "engine: InputOkPressed(true)" : "engine: InputOkPressed(false)");
}

JNIEXPORT void JNICALL Java_ir_dralaren_sa_VirtualKeyboardHandler_InputSelectionChanged(JNIEnv *env, jclass cls, jint start, jint end)
{
    char line[64];
    snprintf(line, sizeof line, "engine: InputSelectionChanged(%d, %d)", start, end);
    say(env, line);
}

JNIEXPORT void JNICALL Java_ir_dralaren_sa_VirtualKeyboardHandler_InputTextChanged(JNIEnv *env, jclass cls, jstring text, jint cursor)
{
    say_text(env, "engine: InputTextChanged(%s, %d)", text, cursor, 0);
}

JNIEXPORT void JNICALL Java_ir_dralaren_sa_VirtualKeyboardHandler_InputUpDownPressed(JNIEnv *env, jclass cls, jboolean down)
{
    say(env, down ? "engine: InputUpDownPressed(true)" : "engine: InputUpDownPressed(false)");
}
