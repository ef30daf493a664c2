package com.galderex.hide.reply.model;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

/**
 * The reply action captured from one conversation's notification: the androidx action with its
 * remote inputs, and/or the platform action with its remote inputs. MessagesDetailActivity sends
 * a reply through whichever is set.
 */
public class NotificationWear {

    private NotificationCompat.Action action;
    private RemoteInput[] remoteInputs;
    private Notification.Action actionExtra;
    private android.app.RemoteInput[] remoteInputsExtra;

    public NotificationWear() {
    }

    public NotificationCompat.Action getAction() {
        return action;
    }

    public void setAction(NotificationCompat.Action action) {
        this.action = action;
    }

    public RemoteInput[] getRemoteInputs() {
        return remoteInputs;
    }

    public void setRemoteInputs(RemoteInput[] remoteInputs) {
        this.remoteInputs = remoteInputs;
    }

    public Notification.Action getActionExtra() {
        return actionExtra;
    }

    public void setActionExtra(Notification.Action actionExtra) {
        this.actionExtra = actionExtra;
    }

    public android.app.RemoteInput[] getRemoteInputsExtra() {
        return remoteInputsExtra;
    }

    public void setRemoteInputsExtra(android.app.RemoteInput[] remoteInputsExtra) {
        this.remoteInputsExtra = remoteInputsExtra;
    }
}
