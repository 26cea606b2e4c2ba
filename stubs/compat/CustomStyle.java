// Stand-in for androidx.core NotificationCompat.DecoratedCustomViewStyle: NotificationBuilder.build applies it.
package compat;

public class CustomStyle {}
