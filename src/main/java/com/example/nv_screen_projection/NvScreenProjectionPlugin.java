/*
 * Connects a Flutter method-call handler to the host activity's lifecycle. Engine attach only
 * stores the binding. Activity attach builds a MethodCallHandlerImpl from the activity, the
 * application context and the messenger, then registers its PermissionManager for both activity
 * results and permission results. Activity detach removes those listeners, stops the handler and
 * clears both fields. Config-change detach and reattach reuse the full detach and attach paths.
 */
package com.example.nv_screen_projection;

import android.app.Activity;
import android.content.Context;

import com.example.nv_screen_projection.permission.PermissionManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class NvScreenProjectionPlugin implements FlutterPlugin, ActivityAware {
    /**
     * Set between engine attach and detach; onAttachedToActivity reads it without a null check, so
     * engine attach must come first.
     */
    private FlutterPluginBinding flutterPluginBinding;
    private ActivityPluginBinding activityPluginBinding;
    private MethodCallHandlerImpl methodCallHandler;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = null;
    }

    private void startListening(
            Activity activity,
            Context context,
            BinaryMessenger messenger) {
        // Each activity attach creates a fresh handler, replacing any earlier one.
        methodCallHandler = new MethodCallHandlerImpl(activity, context, messenger);
        // The one manager is registered for activity results and permission results alike.
        PermissionManager permissionManager = methodCallHandler.getPermissionManager();
        if (activityPluginBinding != null && permissionManager != null) {
            activityPluginBinding.addActivityResultListener(permissionManager);
        }

        if (activityPluginBinding != null && permissionManager != null) {
            activityPluginBinding.addRequestPermissionsResultListener(permissionManager);
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityPluginBinding = binding;
        // The binding is stored before startListening because listener registration reads
        // activityPluginBinding.
        startListening(binding.getActivity(), flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config change tears everything down, and reattach builds a new handler and
        // PermissionManager.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Null if never attached or already detached; a repeat detach then only clears the
        // binding.
        if (methodCallHandler != null) {
            PermissionManager permissionManager = methodCallHandler.getPermissionManager();
            if (activityPluginBinding != null && permissionManager != null) {
                activityPluginBinding.removeActivityResultListener(permissionManager);
            }
            if (activityPluginBinding != null && permissionManager != null) {
                activityPluginBinding.removeRequestPermissionsResultListener(permissionManager);
            }
            // The same manager instance that was registered is removed first, and only then is the
            // handler stopped.
            methodCallHandler.stopListening();
            methodCallHandler = null;
        }
        activityPluginBinding = null;
    }
}
