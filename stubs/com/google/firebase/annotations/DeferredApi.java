// Stand-in for the Firebase DeferredApi marker annotation.
package com.google.firebase.annotations;

public @interface DeferredApi {}
