/*
 * Stand-in for the card reader's native driver (libOPSLibReader, libOPSClient, libRR), which needs
 * the device and cannot be had here. It implements every native method of
 * com.privevel.nativepackage.Fkj; one card lies on the reader, held in memory.
 * The build compiles it into target/native/libOPSLibReader.so; the other two libraries are empty.
 */
#include <jni.h>
#include <string.h>

#define NO_CARD (-3)

static int card_in = 1;  /* a card lies on the reader */
static int card_serial = 2;
static unsigned char uid[4] = { 0x04, 0x00, 0x00, 0x01 };
static unsigned char guest[32], lift[48], power[16];
static int door_open = 0;
static int sim_on = 0;
static jchar imsi[16];

static void new_blank_card(void) {
	uid[0] = 0x04;
	uid[1] = (unsigned char) (card_serial >> 16);
	uid[2] = (unsigned char) (card_serial >> 8);
	uid[3] = (unsigned char) card_serial;
	card_serial++;
	memset(guest, 0, sizeof guest);
	memset(lift, 0, sizeof lift);
	memset(power, 0, sizeof power);
	card_in = 1;
}

static void put_text(JNIEnv *env, jcharArray buf, const char *text) {
	jsize n = (*env)->GetArrayLength(env, buf);
	jsize len = (jsize) strlen(text);
	jsize i;
	for (i = 0; i < n; i++) {
		jchar c = (jchar) (i < len ? text[i] : 0);
		(*env)->SetCharArrayRegion(env, buf, i, 1, &c);
	}
}

static jint get_area(JNIEnv *env, jbyteArray out, unsigned char *area, jsize size) {
	jsize n;
	if (!card_in) return NO_CARD;
	n = (*env)->GetArrayLength(env, out);
	(*env)->SetByteArrayRegion(env, out, 0, n < size ? n : size, (const jbyte *) area);
	return 0;
}

static jint set_area(JNIEnv *env, jbyteArray in, unsigned char *area, jsize size) {
	jsize n;
	if (!card_in) return NO_CARD;
	n = (*env)->GetArrayLength(env, in);
	(*env)->GetByteArrayRegion(env, in, 0, n < size ? n : size, (jbyte *) area);
	return 0;
}

#define FKJ(name) JNICALL Java_com_privevel_nativepackage_Fkj_##name

JNIEXPORT jint FKJ(reset)(JNIEnv *env, jclass c, jint reader) { return 0; }
JNIEXPORT jint FKJ(init)(JNIEnv *env, jclass c, jint type) { return 0; }
JNIEXPORT jint FKJ(uninit)(JNIEnv *env, jclass c) { return 0; }

/* 0=insert, 1=step, 2=to the end, 3=eject, 4=black card, 5=take out, 6=swallow, 7=swallow to the bin */
JNIEXPORT jint FKJ(moveCard)(JNIEnv *env, jclass c, jint type, jint flag) {
	if (flag == 0) new_blank_card();
	else if (flag == 3 || flag == 5 || flag == 6 || flag == 7) card_in = 0;
	return 0;
}

JNIEXPORT jintArray FKJ(getStatus)(JNIEnv *env, jclass c, jint type) {
	jint status[6] = { 1, card_in, card_in, 0, card_in ? 2 : 0, door_open };
	jintArray ret = (*env)->NewIntArray(env, 6);
	(*env)->SetIntArrayRegion(env, ret, 0, 6, status);
	return ret;
}

JNIEXPORT jint FKJ(EnableCardIn)(JNIEnv *env, jclass c, jint type, jint enable) {
	door_open = enable ? 1 : 0;
	return 0;
}

JNIEXPORT jint FKJ(simStatus)(JNIEnv *env, jclass c, jint type) { return sim_on ? -1 : 0; }
JNIEXPORT jint FKJ(simUp)(JNIEnv *env, jclass c, jint type) { sim_on = 1; return 0; }
JNIEXPORT jint FKJ(simDown)(JNIEnv *env, jclass c, jint type) { sim_on = 0; return 0; }

JNIEXPORT jint FKJ(getOPSVersion)(JNIEnv *env, jclass c, jcharArray buf) {
	put_text(env, buf, "STUB-READER 1.0");
	return 0;
}
JNIEXPORT jint FKJ(configReader)(JNIEnv *env, jclass c, jint handle, jcharArray name, jcharArray params) {
	return 0;
}
JNIEXPORT jint FKJ(getCardICCID)(JNIEnv *env, jclass c, jcharArray buf) {
	put_text(env, buf, "89860000000000000001");
	return 0;
}
JNIEXPORT jint FKJ(getCardSN)(JNIEnv *env, jclass c, jcharArray buf) {
	put_text(env, buf, "STUBSN0001");
	return 0;
}
JNIEXPORT jint FKJ(getCardInfo)(JNIEnv *env, jclass c, jcharArray buf) {
	put_text(env, buf, "stand-in card reader");
	return 0;
}
JNIEXPORT jint FKJ(getOPSErrorMsg)(JNIEnv *env, jclass c, jcharArray buf) {
	put_text(env, buf, "");  /* empty: no error */
	return 0;
}
JNIEXPORT jint FKJ(WriteSMSCNumber)(JNIEnv *env, jclass c, jint type, jcharArray number) { return 0; }
JNIEXPORT jint FKJ(WriteIMSI)(JNIEnv *env, jclass c, jint type, jcharArray buf) {
	jsize n = (*env)->GetArrayLength(env, buf);
	memset(imsi, 0, sizeof imsi);
	(*env)->GetCharArrayRegion(env, buf, 0, n < 16 ? n : 16, imsi);
	return 0;
}
JNIEXPORT jint FKJ(getCardIMSI)(JNIEnv *env, jclass c, jint type, jcharArray buf) {
	jsize n = (*env)->GetArrayLength(env, buf);
	(*env)->SetCharArrayRegion(env, buf, 0, n < 16 ? n : 16, imsi);
	return 0;
}
JNIEXPORT jint FKJ(WriteCard)(JNIEnv *env, jclass c, jcharArray track, jcharArray data) { return 0; }

JNIEXPORT jint FKJ(GetNfcUid)(JNIEnv *env, jclass c, jint type, jbyteArray out) {
	jint ret = get_area(env, out, uid, 4);
	return ret == 0 ? 4 : ret;
}
JNIEXPORT jint FKJ(GetBidaGuestInfo)(JNIEnv *env, jclass c, jint type, jbyteArray out) {
	return get_area(env, out, guest, 32);
}
JNIEXPORT jint FKJ(GetBidaGuestLiftInfo)(JNIEnv *env, jclass c, jint type, jbyteArray out) {
	return get_area(env, out, lift, 48);
}
JNIEXPORT jint FKJ(GetBidaPowerInfo)(JNIEnv *env, jclass c, jint type, jbyteArray out) {
	return get_area(env, out, power, 16);
}
JNIEXPORT jint FKJ(SetBidaGuestInfo)(JNIEnv *env, jclass c, jint type, jbyteArray in) {
	return set_area(env, in, guest, 32);
}
JNIEXPORT jint FKJ(SetBidaGuestLiftInfo)(JNIEnv *env, jclass c, jint type, jbyteArray in) {
	return set_area(env, in, lift, 48);
}
JNIEXPORT jint FKJ(SetBidaPowerInfo)(JNIEnv *env, jclass c, jint type, jbyteArray in) {
	return set_area(env, in, power, 16);
}
