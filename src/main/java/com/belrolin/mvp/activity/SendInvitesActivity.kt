/*
 * Opens the invite onboarding screen unchanged under this activity's name.
 */
package com.belrolin.mvp.activity

import com.belrolin.mvp.ui.fcinvite.InviteOnboardActivity

class SendInvitesActivity : InviteOnboardActivity()
