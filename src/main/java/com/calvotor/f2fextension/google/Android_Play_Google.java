/*
 * Drives Google sign-in and Google Play Games for the activity returned by
 * Android_Utils.getActivity(), on top of the Android_Play base class. onInit builds a
 * GoogleSignInClient and a legacy GoogleApiClient, then starts an explicit sign-in when the age
 * gate allows, and onResume tries a silent sign-in. Sign-in results from the sign-in activity, the
 * silent task and sign-out are applied in onConnectedResult, which builds or drops the Games
 * clients, caches the outcome in mSignInState and notifies the Android_F2F activity. The
 * achievement, leaderboard and player methods use those clients, and switch to the connected
 * legacy GoogleApiClient once mUseOldGamesApi is set.
 */
package com.calvotor.f2fextension.google;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Play;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.util.List;

/**
 * Instances come only from create(), because the constructor is protected.
 */
public class Android_Play_Google extends Android_Play
{

    private static final String TAG = "Android_Play_Google";
    /**
     * Legacy client with the Games API, built by createApiClientBuilder. It is connected after a
     * successful sign-in and disconnected on sign-out, and every old-API branch below returns
     * false unless it is connected.
     */
    private GoogleApiClient     mGoogleApiClient        = null;
    /**
     * Auth-only client built by createGoogleSignInClient; its callbacks only log.
     */
    private GoogleApiClient     mGoogleApiSignInClient  = null;

    //account in gg
    private GoogleSignInClient      mGoogleSignInClient     = null;
    /**
     * Set when onConnectedResult gets OK, and nulled when it gets NOT_SIGNED_IN.
     */
    private GoogleSignInAccount     mGoogleSignInAccount    = null;
    /**
     * The Games clients are non-null only after a successful sign-in that passed the age gate. The
     * public Games methods treat null as "not available" and return false.
     */
    private AchievementsClient      mAchievementsClient     = null;
    private EventsClient            mEventsClient           = null;
    private LeaderboardsClient      mLeaderboardsClient     = null;
    private PlayersClient           mPlayersClient          = null;
    private GamesClient             mGamesClient            = null;

    /**
     * Set once by onInit. Most methods return early while it is false, so nothing here acts before
     * initialisation.
     */
    private boolean             mIsInited                   = false;
    /**
     * Set when a sign-in (explicit or silent) is started and cleared by onConnectedResult. It
     * stops non-explicit attempts from stacking.
     */
    private boolean             mIsOnSignInProcess          = false;
    /**
     * Holds the sign-in state codes and also HAVE_ERROR and USER_CANCEL from the second group
     * below. Values overlap across the groups: IS_SIGNED_IN and NOT_SIGNED_IN are both 1,
     * NULL_POINTER and USER_CANCEL are both 3, NOT_INITED and HAVE_ERROR are both -2. A check on
     * one name therefore also matches its twin.
     */
    private int                 mSignInState                = NOT_CHECK;
    /**
     * Counts explicit sign-in failures that are neither status 4 nor 12501. Nothing in this class
     * resets it, so the limit covers the whole life of the object.
     */
    private int                 mCurrentTryToReSignIn       = 0;
    /**
     * Turned on by the failure listener of either popup method. Once true, all four Games methods
     * go through mGoogleApiClient instead of the typed clients, and nothing here turns it off
     * again.
     */
    private boolean             mUseOldGamesApi             = false;
    /**
     * NOT_CHECK is the start value and means no sign-in result has arrived yet.
     */
    private static final int NOT_CHECK = -1 ;
    private static final int HAVE_SIGNED_IN = 0 ;
    private static final int NOT_SIGNED_IN = 1 ;
    private static final int IN_CHECKING = 2 ;
    private static final int NULL_POINTER = 3 ;
    private static final int NOT_INITED = -2 ;
    /**
     * Checked with '>', so two delayed retries are allowed. The counter goes 1 (retry), 2 (retry),
     * then 3 (give up).
     */
    private static final int MAX_TRY_RE_SIGN_IN = 2 ;
    /**
     * Second group: return codes of onSignIn, onSignInSilently and onSignOut, and the mode passed
     * to onConnectedResult.
     */
    private static final int IN_PROCESS  = 2;
    private static final int IS_SIGNED_IN  = 1;
    private static final int  FAILED = -1 ;
    private static final int OK  = 0;
    private static final int HAVE_ERROR  = -2;
    private static final int USER_CANCEL  = 3;

    /**
     * Factory used in place of the protected constructor.
     */
    public static Android_Play create()
    {
        return new Android_Play_Google() ;
    }
    protected Android_Play_Google()
    {

    }

    @Override
    protected void onInit()
    {
        // The base class is initialised even when Google services are off. Only the Google part is
        // skipped.
        super.onInit();
        if (Android_Utils.NO_GG_SERVICE)
            return;
        if(!mIsInited)
        {
            // Set before anything else, so a repeated onInit does nothing. It must also be true
            // before onSignIn, which otherwise returns NOT_INITED.
            mIsInited = true ;
            // The options ask for the games-lite scope and the email. This one client drives
            // explicit sign-in, silent sign-in and sign-out.
            if(mGoogleSignInClient == null)
                mGoogleSignInClient = GoogleSignIn.getClient(Android_Utils.getActivity(),
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestScopes(Games.SCOPE_GAMES_LITE)
                                .requestEmail()
                                .build());
            // The return value is ignored. When the age gate fails, no legacy client is built and
            // the old-API branches later return false.
            createApiClientBuilder();
            // Explicit, so the cached "already signed in" and "in process" checks are skipped and
            // the sign-in UI opens unless a check is already pending.
            if(Android_AgeGate.isEnoughtAge()) onSignIn(true);
        }
    }

    @Override
    protected void onResume()
    {
        // Unlike onInit, this also skips the base class's onResume when Google services are off.
        if (Android_Utils.NO_GG_SERVICE)
            return;
        super.onResume();
        Log.d(TAG, "onResume()");
        // Under-age users get no sign-in attempt. They only get a billing connection when Play
        // Pass is supported.
        if(Android_AgeGate.isEnoughtAge()) onSignInSilently();
        else if(Android_IAB.isSupportGooglePlayPass())
        {
            Log.v(TAG, "call Android_IAB.onConnectBillingClient() when under-age");
            Android_IAB.onConnectBillingClient();
        }
    }

    /**
     * Builds the legacy client at most once and returns true only on the call that built it. It
     * does not connect; onSignIn and onConnectedResult do. Its connection callbacks report
     * connected or not connected to the activity.
     */
    private boolean createApiClientBuilder()
    {
        if(!Android_AgeGate.isEnoughtAge()) return false;
        if (Android_Utils.NO_GG_SERVICE)
            return false;
        if(mGoogleApiClient == null)
        {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(Android_Utils.getActivity(),
                    //connection callbacks
                    new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            Log.v(TAG,"createApiClientBuilder : mGoogleApiClient - onConnected");
                            ((Android_F2F)(Android_Utils.getActivity())).onGooglePlayConnected(true);
                        }
                        @Override
                        public void onConnectionSuspended(int cause)
                        {
                            Log.v(TAG,"createApiClientBuilder : mGoogleApiClient - onConnectionSuspended : cause = " + cause);
                            ((Android_F2F)(Android_Utils.getActivity())).onGooglePlayConnected(false);
                        }
                    },
                    //OnConnectionFailedListener callback
                    new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult result) {
                            Log.v(TAG,"createApiClientBuilder : mGoogleApiClient - onConnectionFailed : result = " + result);
                            ((Android_F2F)(Android_Utils.getActivity())).onGooglePlayConnected(false);
                        }
                    });

            // Registers the Games API with default options, plus both the full and lite games
            // scopes.
            builder.addApi(Games.API, Games.GamesOptions.builder().build());
            builder.addScope(Games.SCOPE_GAMES);
            builder.addScope(Games.SCOPE_GAMES_LITE);
            mGoogleApiClient = builder.build();
            return true;
        }
        return false;
    }

    /**
     * Builds an auth-only client at most once, with profile and email, and returns true only when
     * it built one.
     */
    private boolean createGoogleSignInClient()
    {
        if (Android_Utils.NO_GG_SERVICE)
            return false;
        if(mGoogleApiSignInClient == null)
        {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestProfile().requestScopes(new Scope(Scopes.PROFILE)).requestEmail().build();
            mGoogleApiSignInClient = new GoogleApiClient.Builder(Android_Utils.getActivity())
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.v(TAG,"mGoogleApiSignInClient : onConnectionFailed  = " + connectionResult );
                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Log.v(TAG,"mGoogleApiSignInClient : onConnected bundle = " + bundle );
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.v(TAG,"mGoogleApiSignInClient : onConnectionSuspended i = " + i );
                        }
                    }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            return true;
        }
        return false;
    }

    /**
     * After init and only for users who pass the age gate, START maps to onSignIn and STOP to
     * onSignOut, and the explicit flag is passed on unchanged.
     */
    @Override
    protected void onHandleState(int state, boolean isExplicit)
    {
        super.onHandleState(state, isExplicit);
        if(!mIsInited) return;
        if(Android_AgeGate.isEnoughtAge())
        {
            //state 0 : sign in, state 1 : sign out
            if (state == STATE_START_GG_PLAY)
                onSignIn(isExplicit);
            else if (state == STATE_STOP_GG_PLAY)
                onSignOut(isExplicit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if(!mIsInited) return ;
        // RC_SIGN_IN carries the result of the activity started in onSignIn.
        if(requestCode == Android_Utils.RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                //if everything ok for the first time
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Success goes through the same path as a silent sign-in, which caches
                // HAVE_SIGNED_IN and builds the Games clients.
                onConnectedResult(account,OK);
            }
            catch (ApiException e)
            {
                //check err code
                String errStr = e.getMessage();
                if((errStr != null) && (!errStr.isEmpty()))
                    Log.e(TAG, "ERROR : onActivityResult : " + errStr );
                // Makes isSignedIn answer false without querying. The branches below overwrite it,
                // except the retry branch, which keeps it while waiting. onSignIn(true) only
                // refuses IN_CHECKING, so the retry still goes through. onSignInSilently skips its
                // attempt meanwhile.
                mSignInState = HAVE_ERROR ;
                // Status 4 ends the attempt with no retry. It records not-signed-in, then shows a
                // one-button dialog with the text from GETSTR(73).
                if(e.getStatusCode() == 4) {
                    onConnectedResult(null ,NOT_SIGNED_IN);
                    new AlertDialog.Builder(Android_Utils.getActivity())
                            .setMessage(F2FAndroidJNI.GETSTR(73))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                            .show();
                }
                else if(e.getStatusCode() == 12501)
                {
                    //when user cancel
                    onConnectedResult(null ,NOT_SIGNED_IN);
                    // Status 12501 is the library's sign-in-cancelled code.
                    Log.e(TAG, "ERROR : onActivityResult : user cancel the sign-in" );
                    // Must follow onConnectedResult, which leaves NOT_SIGNED_IN. USER_CANCEL keeps
                    // isSignedIn false, and later resumes make no silent sign-in attempt.
                    mSignInState = USER_CANCEL ;
                }
                else
                {
                    //re-try
                    mCurrentTryToReSignIn++;
                    // Worked count: the third failing result makes the counter 3, which is greater
                    // than 2, so the attempt stops and is recorded as NOT_SIGNED_IN. The first two
                    // failures schedule a retry instead.
                    if(mCurrentTryToReSignIn > MAX_TRY_RE_SIGN_IN)
                    {
                        Log.e(TAG, "ERROR : onActivityResult : onSignIn Failed have reach the max try limit");
                        onConnectedResult(null ,NOT_SIGNED_IN);
                    }
                    else
                    {
                        // The Handler is bound to the looper of the thread that delivers the
                        // activity result. The retry runs 1000 ms later with mSignInState still
                        // HAVE_ERROR.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onSignIn(true);//true to force log-in
                            }
                        }, 1000);
                    }
                }
            }
        }
        else if(requestCode == Android_Utils.RC_GPS_SCREEN)
        {
            //games UI asks for reconnect : force sign-out
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                // The games screens opened with RC_GPS_SCREEN may report that a reconnect is
                // required. That is handled as an explicit sign-out, which also clears the Google
                // account.
                Log.e(TAG, "ERROR : onActivityResult : RESULT_RECONNECT_REQUIRED , so force to sign-out");
                onHandleState(STATE_STOP_GG_PLAY,true);
            }
        }
    }

    /**
     * A cached result decides the answer. Only HAVE_SIGNED_IN means yes, while NOT_SIGNED_IN
     * (stored by onConnectedResult on sign-out or failure), HAVE_ERROR and USER_CANCEL mean no.
     */
    @Override
    protected boolean isSignedIn()
    {
        // With Google services off, this always answers false, whatever is cached.
        if (Android_Utils.NO_GG_SERVICE)
            return false;
        //sign-in result already known
        if(mSignInState == HAVE_SIGNED_IN ||mSignInState == NOT_SIGNED_IN )
        {
            return mSignInState == HAVE_SIGNED_IN ;
        }
        else if(mSignInState == HAVE_ERROR || mSignInState == USER_CANCEL)
        {
            return false;
        }

        //check now
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Android_Utils.getActivity().getBaseContext());
        // Only NOT_CHECK and IN_CHECKING reach this live check. Any account remembered by the
        // library counts as signed in; isExpired is only logged and does not change the answer.
        if(account == null)
        {
            Log.d(TAG,"isSignedIn = false , reason : GoogleSignInAccount = null");
            return false ;
        }
        else
        {
            Log.d(TAG,"isSignedIn = true  , detail : "+ account.getId() + " " + account.getEmail() + " " + account.getDisplayName() + " " + account.isExpired());
            return true ;
        }
    }

    /**
     * Worked case: 0 becomes RESULT_RECONNECT_REQUIRED, and any other code gets the base class
     * mapping.
     */
    @Override
    protected int getCodeResult(int resultCode)
    {
        //result 0 is reported as reconnect-required
        if (resultCode == 0)
            return GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ;
        else
            return super.getCodeResult(resultCode);
    }

    /**
     * With no remembered account this answers true. Otherwise it asks GoogleSignIn.hasPermissions
     * with an extension of type 0 that reports no scopes.
     */
    private boolean isPermission()
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Android_Utils.getActivity().getBaseContext());
        if(account==null) return true;

        return GoogleSignIn.hasPermissions(account, new GoogleSignInOptionsExtension() {
            @Override
            public int getExtensionType() {
                return 0;
            }

            @Nullable
            @Override
            public List<Scope> getImpliedScopes() {
                return null;
            }

            @Override
            public Bundle toBundle() {
                return null;
            }
        });
    }

    /**
     * Starts the interactive sign-in activity. It returns OK when launched; otherwise NOT_INITED,
     * IS_SIGNED_IN, IN_PROCESS, IN_CHECKING or NULL_POINTER tells why not.
     */
    private int onSignIn(boolean isExplicit)
    {
        if(!mIsInited) return NOT_INITED ;
        //onSignInSilently ++ onConnect
        if (mGoogleApiClient != null && mSignInState == HAVE_SIGNED_IN && !mGoogleApiClient.isConnected())
        {
            // Runs before any early return, so a cached sign-in whose legacy client has dropped
            // gets reconnected even when the method then returns IS_SIGNED_IN.
            Log.d(TAG, "onSignIn : mGoogleApiClient.connect()");
            mGoogleApiClient.connect();
        }
        if (mGoogleSignInClient != null)
        {
            // Only non-explicit calls stop on "already signed in" or "in process". Explicit calls
            // go on to prompt the user again.
            if(!isExplicit)
            {
                if (isSignedIn())
                {
                    Log.d(TAG, "onSignIn : false : reason : isSignedIn = true");
                    return IS_SIGNED_IN ;
                }
                else if (mIsOnSignInProcess)
                {
                    Log.d(TAG, "onSignIn : false : reason : mIsOnSignInProcess = true");
                    return IN_PROCESS ;
                }
            }
            // Applies to both paths, so a second sign-in activity is never launched while one is
            // pending.
            if(mSignInState == IN_CHECKING) {
                Log.d(TAG, "onSignIn : false : reason : mSignInState = IN_CHECKING");
                return IN_CHECKING;
            }
            Log.d(TAG, "onSignIn()");
            mIsOnSignInProcess = true;
            // IN_CHECKING makes isSignedIn fall through to the live check and makes
            // onSignInSilently skip until the result arrives.
            mSignInState = IN_CHECKING ;
            // The outcome arrives in onActivityResult with requestCode RC_SIGN_IN.
            Android_Utils.getActivity().startActivityForResult(mGoogleSignInClient.getSignInIntent(), Android_Utils.RC_SIGN_IN);
            return OK;
        }
        else
        {
            Log.d(TAG, "onSignIn : false : reason : mGoogleSignInClient = null");
            return NULL_POINTER ;
        }
    }

    /**
     * Silent sign-in used on resume. It waits for a first explicit result: NOT_CHECK, IN_CHECKING,
     * HAVE_ERROR and USER_CANCEL all return NOT_CHECK without trying.
     */
    private int onSignInSilently()
    {
        // Returns OK when a silent attempt was started; other codes say why it was not.
        if(!mIsInited) return NOT_INITED ;
        if (mGoogleSignInClient != null)
        {
            if(mSignInState == NOT_CHECK || mSignInState == IN_CHECKING || mSignInState == HAVE_ERROR ||
                    mSignInState == USER_CANCEL ) {
                Log.d(TAG, "onSignInSilently : false : reason : mSignInState is : " + mSignInState);
                return NOT_CHECK;
            }

            // Only HAVE_SIGNED_IN or NOT_SIGNED_IN get past the check above, so this answer comes
            // from the cache. A silent attempt therefore runs only after a cached NOT_SIGNED_IN,
            // for example on the next resume after a failed silent try.
            if (isSignedIn())
            {
                Log.d(TAG, "onSignInSilently : false : reason : isSignedIn = true");
                return IS_SIGNED_IN ;
            }
            else if (mIsOnSignInProcess)
            {
                Log.d(TAG, "onSignInSilently : false : reason : mIsOnSignInProcess = true");
                return IN_PROCESS ;
            }
            else
            {
                // Cleared by onConnectedResult from whichever listener fires. The listeners are
                // not tied to the activity, so they still fire if it stops before the task
                // completes.
                mIsOnSignInProcess = true;
                Log.d(TAG, "onSignInSilently()");

                // Success, failure and cancel each finish in onConnectedResult. Failure and cancel
                // record NOT_SIGNED_IN, which allows another silent try on a later resume.
                mGoogleSignInClient.silentSignIn().addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        onConnectedResult(googleSignInAccount,OK);
                        Log.d(TAG, "onSignInSilently(): success");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "onSignInSilently(): failure " + e.getMessage());
                        onConnectedResult(null,NOT_SIGNED_IN);
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.d(TAG, "onSignInSilently(): cancel ");
                        onConnectedResult(null,NOT_SIGNED_IN);
                    }
                });
                return OK;
            }
        }
        else
        {
            Log.d(TAG, "onSignInSilently : false : reason : mGoogleSignInClient = null");
            return NULL_POINTER ;
        }
    }

    /**
     * A non-explicit call only disconnects the legacy client and returns OK. The Google account
     * stays signed in and mSignInState is unchanged.
     */
    private int onSignOut(boolean isExplicit)
    {
        if(!mIsInited) return NOT_INITED ;
        //onDisconnect ++ onSignOut
        if (mGoogleApiClient != null && mSignInState == HAVE_SIGNED_IN && mGoogleApiClient.isConnected())
        {
            Log.d(TAG, "signOut : mGoogleApiClient.disconnected()");
            mGoogleApiClient.disconnect();
        }

        //onSignOut
        if(!isExplicit)
        {
            return OK;
        }

        // With HAVE_ERROR or USER_CANCEL cached, isSignedIn says no, so an explicit sign-out
        // returns FAILED without calling the client.
        if (!isSignedIn()) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return FAILED ;
        }
        Log.d(TAG, "signOut()");
        // The listener is bound to the activity, so the library drops it if the activity stops
        // first. When it does run, it records NOT_SIGNED_IN whether or not sign-out succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(Android_Utils.getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
                        onConnectedResult(null, NOT_SIGNED_IN);
                    }
                });
        return OK;

    }

    /**
     * The one place where sign-in outcomes are applied. OK builds the Games clients and caches
     * HAVE_SIGNED_IN, while NOT_SIGNED_IN drops them and caches it too, which isSignedIn
     * reads as no. Any other mode only clears the in-process flag. The activity is told true only
     * for OK.
     */
    private void onConnectedResult(GoogleSignInAccount account, int mode)
    {
        // Before init, results are dropped with no state change and no notification to the
        // activity.
        if(!mIsInited) return;
        Log.d(TAG, "onConnectedResult(): connected to Google APIs : " + mode);
        if (mode == OK) {
            mGoogleSignInAccount = account ;
            //gg play
            if(mGoogleSignInClient != null && Android_AgeGate.isEnoughtAge())
            {
                mAchievementsClient = Games.getAchievementsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mLeaderboardsClient = Games.getLeaderboardsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mEventsClient = Games.getEventsClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mPlayersClient = Games.getPlayersClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                mGamesClient = Games.getGamesClient(Android_Utils.getActivity(), mGoogleSignInAccount);
                // Games popups are drawn over the activity's content view, at the top centre.
                mGamesClient.setViewForPopups(Android_Utils.getActivity().findViewById(android.R.id.content));
                mGamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            mSignInState = HAVE_SIGNED_IN ;
            // Connects the legacy client so the old-API branches can use it. Its onConnected
            // callback then reports true to the activity a second time.
            if(mGoogleApiClient != null && !mGoogleApiClient.isConnected())
            {
                Log.d(TAG, "onConnectedResult : mGoogleApiClient.connect()");
                mGoogleApiClient.connect();
            }
        }
        else if(mode == NOT_SIGNED_IN)
        {
            // Drops the account and the Games clients, so the Games methods return false until the
            // next successful sign-in.
            Log.d(TAG, "onDisconnected()");
            mAchievementsClient = null;
            mLeaderboardsClient = null;
            mPlayersClient = null;
            mGamesClient = null;
            mGoogleSignInAccount = null;
            mSignInState = NOT_SIGNED_IN ;
        }
        // Cleared for every mode, so the next non-explicit attempt is never blocked by a finished
        // one.
        mIsOnSignInProcess = false;
        ((Android_F2F)(Android_Utils.getActivity())).onGooglePlayConnected(mode == OK );
    }


    /**
     * Returns true once the unlock has been issued, not when it completes. Both paths require the
     * typed achievements client to exist.
     */
    @Override
    public boolean onUnlockAchievement(String achievementId)
    {
        if(mAchievementsClient != null)
        {
            if(mUseOldGamesApi)
            {
                if(mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                    return false;
                // The legacy path needs the connected GoogleApiClient and returns false without
                // it.
                Games.Achievements.unlock(mGoogleApiClient, achievementId);
            }
            else
            {
                mAchievementsClient.unlock(achievementId);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true before the intent has been fetched. If fetching fails, the failure listener
     * switches to the old API and calls this method again, which then takes the legacy branch.
     */
    @Override
    public boolean onShowAchievementPopUp()
    {
        if(mAchievementsClient != null)
        {
            if(mUseOldGamesApi)
            {
                if(mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                    return false;
                    // The intent is started on the UI thread. Its result comes back to
                    // onActivityResult under RC_GPS_SCREEN.
                    Android_Utils.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Android_Utils.getActivity().startActivityForResult(
                                    Games.Achievements.getAchievementsIntent(mGoogleApiClient), Android_Utils.RC_GPS_SCREEN);
                        }
                    });

            }
            else
            {
                mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        Android_Utils.getActivity().startActivityForResult(intent, Android_Utils.RC_GPS_SCREEN);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "ERROR : onShowAchievementPopUp : " + e.toString());
                        Log.v(TAG,"ERROR : onShowAchievementPopUp : try to use OLD API TO ACCESS ACHIEVEMENT");
                        mUseOldGamesApi = true;
                        onShowAchievementPopUp();
                    }
                });
            }
            return true ;
        }
        return false;
    }

    /**
     * The score goes to the typed client or, after the switch, through the connected legacy
     * client. True means the submission was issued.
     */
    @Override
    public boolean onSubmitScoreLeaderboard(String boardID,long score)
    {
        if(mLeaderboardsClient != null)
        {
            if(mUseOldGamesApi)
            {
                if(mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                    return false;
                Games.Leaderboards.submitScore(mGoogleApiClient, boardID,score);
            }
            else
            {
                mLeaderboardsClient.submitScore(boardID, score);
            }
            return true ;
        }
        return false;
    }

    /**
     * Same flow as the achievements popup: async intent fetch, and on failure a switch to the old
     * API followed by a second call of this method.
     */
    @Override
    public boolean onShowLeaderboardPopUp()
    {
        if(mLeaderboardsClient != null)
        {
            if(mUseOldGamesApi)
            {
                if(mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                    return false;
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Android_Utils.getActivity().startActivityForResult(
                                Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), Android_Utils.RC_GPS_SCREEN);
                    }
                });
            }
            else
            {
                mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        Android_Utils.getActivity().startActivityForResult(intent, Android_Utils.RC_GPS_SCREEN);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "ERROR : onShowLeaderboardPopUp : " + e.toString());
                        Log.v(TAG,"ERROR : onShowLeaderboardPopUp : try to use OLD API TO ACCESS LEADERBOARD");
                        mUseOldGamesApi = true;
                        onShowLeaderboardPopUp();
                    }
                });
            }
            return true ;
        }
        return false ;
    }

    /**
     * Fetches the player search intent but only logs success; the intent is not started. On
     * failure, a non-explicit stop only disconnects the legacy client and keeps the Google
     * account.
     */
    @Override
    public boolean onHandlePlayerClient()
    {
        if(mPlayersClient != null)
        {
            mPlayersClient.getPlayerSearchIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    Log.v(TAG, "SUCCEED : onHandlePlayerClient ");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "ERROR : onHandlePlayerClient : " + e.toString());
                    onHandleState(STATE_STOP_GG_PLAY,false);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Exposes the legacy client, which is null until createApiClientBuilder has built it.
     */
    @Override
    public Object getOLDGoogleClient()
    {
        return mGoogleApiClient ;
    }
}
