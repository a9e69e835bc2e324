/*
 * An empty class with an injectable constructor, so Dagger can create it.
 */
package com.calderen.android.ads

import javax.inject.Inject

class AdsConfig @Inject constructor()
