package com.torsavel.mobile.component.net;

// Smallest compiling form: issue 8 fills it. Only the members the SDK and its callers use; the
// methods do nothing yet and return null.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.torsavel.mobile.bean.MouseTouchInfo;
import com.torsavel.mobile.component.play.ServerScreenController;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class UdpService extends Service {
    public static BlockingQueue<MouseTouchInfo> mouseTouchQueue = new ArrayBlockingQueue<>(64);

    public static void sendMessageToHandler(Message msg) {
    }

    public static void updateLastActiveTime() {
    }

    public ClientCmdTcpThreadMgr tcpThreadMgr;

    public ServerScreenController getScreenPlayer() {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void acceptPullPlay() {
    }

    public void changeSelectedIp(String p0, String p1) {
    }

    public void handleCmd(byte[] p0, int p1, String p2) {
    }

    public void handleCmd(byte[] p0, String p1) {
    }

    public void onCmdBytes(byte[] p0, String p1) {
    }

    public void openTcpSocketAndConnect(String p0, String p1) {
    }

    public void refreshDevices() {
    }

    public void releaseResources() {
    }

    public void requestMirror(String p0) {
    }

    public void send(String p0, byte[] p1) {
    }

    public void sendCameraPhotoPlay2(String p0, String p1) {
    }

    public void sendCameraPhotoStop2(String p0) {
    }

    public void sendCameraStatusChange2(String p0, int p1) {
    }

    public void sendCheckPincode2Connect(String p0, String p1) {
    }

    public void sendCommand(int p0) {
    }

    public void sendDisconnectCmd(String p0) {
    }

    public void sendDocumentHeader(String p0, byte[] p1) {
    }

    public void sendDocumentPlay2(String p0, String p1, long p2, long p3) {
    }

    public void sendGetApps2(String p0) {
    }

    public void sendGetDeviceInfoCmd(String p0) {
    }

    public void sendInputCmd2(String p0, String p1) {
    }

    public void sendLockHostCommand(byte p0, int p1, int p2, int p3, int p4, int p5, int p6) {
    }

    public void sendMediaVolSetting2(int p0, int p1) {
    }

    public void sendMicrophoneStatus2(String p0, int p1) {
    }

    public void sendMirrorPlay2(String p0) {
    }

    public void sendMirrorStop2() {
    }

    public void sendMobieDevConnectNeedReply2(String p0, int p1) {
    }

    public void sendMoviePause2() {
    }

    public void sendMoviePlay2(int p0, String p1, String p2) {
    }

    public void sendMoviePos2(int p0) {
    }

    public void sendMovieResume2() {
    }

    public void sendMovieStop2() {
    }

    public void sendMovieVoladd2(int p0) {
    }

    public void sendMovieVolsub2() {
    }

    public void sendPhotoPlay(float p0, float p1, float p2) {
    }

    public void sendPullPlayDialog(int p0) {
    }

    public void sendPullPlayReply(int p0) {
    }

    public void sendRawCmdBytes(String p0, byte[] p1) {
    }

    public void sendRemoteControlStart2(String p0, int p1) {
    }

    public void sendServerScreenPlay2(String p0) {
    }

    public void sendServerScreenRemoteCmd2(String p0, int p1, int p2, int p3) {
    }

    public void sendServerScreenStop2(String p0) {
    }

    public void sendSmallBallUiEventCmd2(byte p0, int p1, int p2, int p3, int p4, int p5, int p6) {
    }

    public void sendSnapshotCmd2(String p0, int p1) {
    }

    public void sendStartAppPackage(String p0, String p1) {
    }

    public void sendStartAppRotation(String p0, int p1) {
    }

    public void sendStopAllNotify2(String p0) {
    }

    public void stopMirror() {
    }

    public void stopRecording() {
    }
}
