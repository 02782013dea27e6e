// Stand-in for the photo filter library's native image processor: per-pixel rules on ARGB arrays.
#include <jni.h>

#define FN(name) Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_##name
#define R(p) (((p) >> 16) & 255)
#define G(p) (((p) >> 8) & 255)
#define B(p) ((p) & 255)

/* Every result is rounded to the nearest whole level and clamped to 0..255. */
static int clamp(float v) {
    return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + 0.5f);
}

/* Alpha is kept as it is; only the three colour channels change. */
static jint argb(jint p, float r, float g, float b) {
    return (jint) (((unsigned) p & 0xff000000u) | clamp(r) << 16 | clamp(g) << 8 | clamp(b));
}

/* Brightness: each channel c becomes c + value. */
JNIEXPORT void JNICALL FN(doBrightness)(JNIEnv *env, jclass cls, jintArray a, jint value, jint w, jint h) {
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (int i = 0; i < w * h; i++)
        p[i] = argb(p[i], R(p[i]) + value, G(p[i]) + value, B(p[i]) + value);
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
}

/* Contrast: each channel c becomes (c - 128) * value + 128. */
JNIEXPORT void JNICALL FN(doContrast)(JNIEnv *env, jclass cls, jintArray a, jfloat value, jint w, jint h) {
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (int i = 0; i < w * h; i++)
        p[i] = argb(p[i], (R(p[i]) - 128) * value + 128, (G(p[i]) - 128) * value + 128, (B(p[i]) - 128) * value + 128);
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
}

/* Saturation: with grey = 0.299 r + 0.587 g + 0.114 b, each channel c becomes grey + (c - grey) * level. */
JNIEXPORT void JNICALL FN(doSaturation)(JNIEnv *env, jclass cls, jintArray a, jfloat level, jint w, jint h) {
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (int i = 0; i < w * h; i++) {
        float grey = 0.299f * R(p[i]) + 0.587f * G(p[i]) + 0.114f * B(p[i]);
        p[i] = argb(p[i], grey + (R(p[i]) - grey) * level, grey + (G(p[i]) - grey) * level, grey + (B(p[i]) - grey) * level);
    }
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
}

/* Colour overlay: each channel c becomes c + depth * its factor (red, green or blue). */
JNIEXPORT void JNICALL FN(doColorOverlay)(JNIEnv *env, jclass cls, jintArray a, jint depth, jfloat r, jfloat g, jfloat b, jint w, jint h) {
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (int i = 0; i < w * h; i++)
        p[i] = argb(p[i], R(p[i]) + depth * r, G(p[i]) + depth * g, B(p[i]) + depth * b);
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
}

/* Tone curve: each channel c becomes its own 256-entry table's entry at c. */
JNIEXPORT void JNICALL FN(applyRGBCurve)(JNIEnv *env, jclass cls, jintArray a, jintArray ra, jintArray ga, jintArray ba, jint w, jint h) {
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    jint *r = (*env)->GetIntArrayElements(env, ra, NULL);
    jint *g = (*env)->GetIntArrayElements(env, ga, NULL);
    jint *b = (*env)->GetIntArrayElements(env, ba, NULL);
    for (int i = 0; i < w * h; i++)
        p[i] = argb(p[i], r[R(p[i])], g[G(p[i])], b[B(p[i])]);
    (*env)->ReleaseIntArrayElements(env, ba, b, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ga, g, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ra, r, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
}

/* Vignette: with d the distance of the pixel's centre from the image centre and m that of a corner, each channel c becomes c * (1 - alpha / 255 * (d / m)^2). */
JNIEXPORT void JNICALL FN(doVignette)(JNIEnv *env, jclass cls, jintArray a, jint alpha, jint w, jint h) {
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    float m2 = (w * w + h * h) / 4.0f;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            float dx = x + 0.5f - w / 2.0f, dy = y + 0.5f - h / 2.0f;
            float f = 1 - alpha / 255.0f * (dx * dx + dy * dy) / m2;
            p[i] = argb(p[i], R(p[i]) * f, G(p[i]) * f, B(p[i]) * f);
        }
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
}
