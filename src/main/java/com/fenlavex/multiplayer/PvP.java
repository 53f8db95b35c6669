package com.fenlavex.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.moy6.Main;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;

public class PvP implements PvPCommunicator{
    Activity activity;
    Main main;

    static final String TAG = "VPG Multiplayer";

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

    /**
     * Request codes passed to startActivityForResult. Only RC_SIGN_IN is handled in
     * onActivityResult.
     */
    static final int RC_ACHIEVEMENT_UI = 9003;
    static final int RC_LEADERBOARD_UI = 9004;

    static final boolean DEBUG = false;
    private boolean signInOnResume =  false;
    boolean onConnectedShowAchievements;

    /* Client used to sign in with Google APIs */
    private GoogleSignInClient googleSignInClient;

    // Client used to interact with the real time multiplayer system.
    private RealTimeMultiplayerClient realTimeMultiplayerClient = null;

    // Leaderboards client
    private LeaderboardsClient mLeaderboardsClient;

    // My participant ID in the currently active game
    String myId = null;

    String playerId = null;

    // Holds the configuration of the current room.
    RoomConfig roomConfig;

    // Room we have joined.
    Room mRoom = null;


    // The currently signed in account, used to check the account has changed outside of this activity when resuming.
    GoogleSignInAccount signedInAccount = null;

    public PvP(Activity activity, Main main){
        this.activity = activity;
        this.main = main;

        googleSignInClient = GoogleSignIn.getClient(activity,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // The exception message can be null or empty, so a fixed text is shown instead.
                if (message == null || message.isEmpty()) {
                    message = "Unable to sign in";
                }

                onDisconnected();

                showToast(message);
            }
        }
    }

    public void searchForQuickGame(int players, int variant){
        // A non-null roomConfig means a search, room or leave is in progress. A null client means
        // onConnected has not run for an account. The auto-match minimum and maximum are both set
        // to players.
        if(roomConfig!= null || realTimeMultiplayerClient == null){
            return;
        }


        // auto-match criteria for the requested number of players
        Bundle am = RoomConfig.createAutoMatchCriteria(players, players, 0L);

        // build the room config:
        roomConfig = RoomConfig.builder(roomUpdateCallback)
                .setOnMessageReceivedListener(onRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(roomStatusUpdateCallback)
                .setVariant(variant + 30)
                .setAutoMatchCriteria(am)
                .build();

        // create room:
        realTimeMultiplayerClient.create(roomConfig);
    }

    boolean leaveOnRoomCreated;
    public void disconnect(){
        // The room is still being created; leave once it exists.
        if(roomConfig != null && mRoom == null){
            leaveOnRoomCreated = true;
            return;
        }

        // Past this check both roomConfig and mRoom are non-null. State is cleared only in the
        // completion listener, so roomConfig stays set until the leave finishes and
        // searchForQuickGame refuses a new search meanwhile.
        if(realTimeMultiplayerClient == null || roomConfig == null){
            return;
        }
        // leave the room
        realTimeMultiplayerClient.leave(roomConfig, mRoom.getRoomId())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // done
                        mRoom = null;
                        roomConfig = null;

                        establishConnection = false;
                        pingTimer = 0;
                        pingTimeoutTimer = 0;
                        reliableMessages.clear();
                        reliableFailed.clear();
                        connectedPeers.clear();
                    }
                });
    }

    public void showToast(final String message){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean shouldDisconnect(){
        if(playersConnected() < 2){
            return true;
        }else{
            return false;
        }
    }

    public void startGame(){
        // Fewer than two connected participants, counting this device, leaves no one to play with.
        if(shouldDisconnect()){
            disconnect();
            return;
        }

        // Clearing this stops the pings and the timeout in update() and lets handleParticipantLeft
        // report leavers to the game.
        establishConnection = false;

        sendSimpleMessageToGame(24);
    }


    public int getPlayerIndex(){
        return getParticipantIndex(myId);
    }

    void sendSimpleMessageToGame(final int... msg){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The game is only called on the UI thread. The null checks run when the Runnable
                // runs, not when it is posted.
                if(main != null && msg != null){
                    main.g.simpleMessageFromPvP(msg);
                } else {
                    return;
                }
            }
        });
    }

    void sendEncodedMessageToGame(final byte... msg){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(main != null && msg != null){
                    main.g.messageFromPvP(msg);
                } else {
                    return;
                }
            }
        });
    }


    // Send an unreliable message to all other participants.
    public void sendUnreliable(byte... message) {
        if(mRoom == null){
            return;
        }

        // Unreliable messages go to all others in one call and are never tracked or repeated.
        realTimeMultiplayerClient.sendUnreliableMessageToOthers(message, mRoom.getRoomId());
    }

    // Send a reliable message to every other connected participant.
    public void sendReliable(byte... message) {
        if(mRoom == null){
            return;
        }

        // For pings (action 0), peers already in connectedPeers are skipped, so only peers that
        // have not answered keep being pinged. message must hold at least one byte because
        // message[0] is read.
        for(Participant participant:mRoom.getParticipants()){
            // Don't send message to yourself or disconnected players.
            // Also don't ping peers that already answered.
            if (participant.getParticipantId().equals(myId)
                    || (!participant.isConnectedToRoom())
                    || (message[0] == 0 && connectedPeers.contains(participant.getParticipantId(), false))) {
                continue;
            }

            // Send the message!
            sendReliable(participant.getParticipantId(), message);
        }
    }

    void sendReliable(final String recipient, final byte... message){
        // mRoom must be non-null here. A failed send is recorded nowhere, so it is never retried.
        realTimeMultiplayerClient.sendReliableMessage(message, mRoom.getRoomId(), recipient, reliableSentCallback)
                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer tokenId) {
                        // The token is stored so reliableSentCallback can find the payload to
                        // resend. This list is cleared only when a leave completes in
                        // disconnect().
                        reliableMessages.add(new ReliableMessage(tokenId, recipient, message));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }

    // True once every other connected participant has failed to receive this action
    // at least 10 times.
    private boolean unableToSendReliable(byte action){
        int othersConnected = playersConnected() - 1;
        int othersUnableToConnect = 0;

        for(Participant participant:mRoom.getParticipants()){
            if(participant.getParticipantId().equals(myId)){ continue; } // Skip yourself
            else if(!participant.isConnectedToRoom()){ continue; } // Skip disconnected participants

            // Get reliable failed total = how many times this recipient failed to get this action.
            int reliableFailedTotal = 0;

            for(ReliableMessage failedMessage:reliableFailed){
                if(participant.getParticipantId().equals(failedMessage.recipient) && action == failedMessage.action){
                    // The == test means each participant adds to othersUnableToConnect once, at
                    // its tenth failure, however many failures follow.
                    if(++reliableFailedTotal == 10) {
                        // Ok, we can't talk to this user!
                        othersUnableToConnect++;
                    }
                }
            }
        }

        // With 3 connected players othersConnected is 2, so this is true only once both others
        // have 10 or more recorded failures for this action. With no other connected player it is
        // 0 == 0, so true at once.
        return othersUnableToConnect == othersConnected;
    }

    // Helper function to add a newly connected peer to the list.
    private void addPeerToConnectedList(String sender){
        // Actually add the peer to the list.
        for(Participant p:mRoom.getParticipants()){
            if(p.getParticipantId().equals(sender)){
                if(p.isConnectedToRoom() && !connectedPeers.contains(sender, false)){
                    connectedPeers.add(sender);

                    // Once we have all the peers, start the game!
                    if(connectedPeers.size == playersConnected() - 1){
                        startGame();
                    }
                }
            }
        }
    }

    // Callbacks:
    private RoomStatusUpdateCallback roomStatusUpdateCallback = new RoomStatusUpdateCallback() {
        // Called when we are connected to the room. We're not ready to play yet! (maybe not everybody
        // is connected yet).
        @Override
        public void onConnectedToRoom(Room room) {
            mRoom = room;
        }

        // Called when we get disconnected from the room; leave it on our side too.
        @Override
        public void onDisconnectedFromRoom(Room room) {
            mRoom = room;
            disconnect();
        }

        // Most of the room update callbacks just keep the room reference up to date.
        @Override
        public void onPeerDeclined(Room room, List<String> peers) {
            mRoom = room;
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> peers) {
            mRoom = room;
        }

        @Override
        public void onPeerJoined(Room room, List<String> peers) {
            mRoom = room;
        }

        @Override
        public void onPeerLeft(Room room, List<String> peers) {
            mRoom = room;

            for (int i = 0; i < peers.size(); i++) {
                String peer = peers.get(i);
                handleParticipantLeft(peer);
            }

            if(shouldDisconnect()){
                disconnect();
            }
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            mRoom = room;

        }

        @Override
        public void onRoomConnecting(Room room) {
            mRoom = room;
        }

        @Override
        public void onPeersConnected(Room room, List<String> peers) {
            mRoom = room;
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> peers) {
            mRoom = room;

            for(int i = 0; i < peers.size(); i++){
                String peer = peers.get(i);
                handleParticipantLeft(peer);
            }

            if(shouldDisconnect()){
                disconnect();
            }
        }

        @Override
        public void onP2PConnected(String participantId) {

        }

        @Override
        public void onP2PDisconnected(String participantId) {
            // A lost peer-to-peer link is handled like a participant leaving.
            handleParticipantLeft(participantId);

            // Leave the room if too few players remain.
            if(shouldDisconnect()){
                disconnect();
            }
        }
    };

    private RoomUpdateCallback roomUpdateCallback =  new RoomUpdateCallback() {
        // Called when the room is created, which is when we first connect.
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            mRoom = room;

            // A null room ends the attempt. The game gets the same exit message onLeftRoom sends,
            // and roomConfig and a deferred leave are cleared so a new search can start.
            if(room == null){
                sendSimpleMessageToGame(3);
                roomConfig = null;
                leaveOnRoomCreated = false;
                return;
            }

            // On success myId is looked up from playerId, which onConnected fills asynchronously
            // after sign-in.
            if (statusCode != GamesStatusCodes.STATUS_OK || leaveOnRoomCreated) {
                // The flag is cleared first. mRoom is now set, so disconnect() leaves the room
                // instead of deferring again.
                if(leaveOnRoomCreated){
                    leaveOnRoomCreated = false;
                }
                // Error, or a leave was requested while the room was being created.
                disconnect();
                return;
            }else{
                // Our own participant ID in this room.
                myId = mRoom.getParticipantId(playerId);
            }
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            mRoom = room;

            if (statusCode != GamesStatusCodes.STATUS_OK) {
                // display error
                disconnect();
                showToast("Error joining room");
                return;
            }
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
            sendSimpleMessageToGame(3); // Exit
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            mRoom = room;

            if (statusCode != GamesStatusCodes.STATUS_OK) {
                // Error!
                disconnect();

                return;
            }

            // Wait for the other players to answer our pings.
            establishConnection = true;
        }


    };

    boolean establishConnection;
    float pingTimer;
    float pingTimeoutTimer;
    Array<ReliableMessage> reliableFailed = new Array<ReliableMessage>();
    Array<ReliableMessage> reliableMessages = new Array<ReliableMessage>();
    Array<String> connectedPeers = new Array<String>();

    // Reliable message sent callback
    RealTimeMultiplayerClient.ReliableMessageSentCallback reliableSentCallback = new RealTimeMultiplayerClient.ReliableMessageSentCallback(){
        @Override
        public void onRealTimeMessageSent(int status, int tokenId, String recipient) {
            // If the message failed to send. Try again!
            if (status == GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED){
                for (ReliableMessage m : reliableMessages) {
                    if (m.tokenId == tokenId) {
                        // Pings are not recorded or repeated here.
                        if (m.message[0] != 0) {
                            reliableFailed.add(new ReliableMessage(0, recipient, m.message[0]));

                            // If we can't send the message anymore, then we should disconnect.
                            if(unableToSendReliable(m.message[0])) {
                                disconnect();
                            }else{
                                // Otherwise, repeat the message!
                                sendReliable(recipient, m.message);
                            }

                            // Stops at the first message with this token. The resend gets a new
                            // token once its send succeeds.
                            break;
                        }
                    }
                }
            }
        }
    };

    // A message received from another player.
    OnRealTimeMessageReceivedListener onRealTimeMessageReceivedListener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
            // Byte 0 is read as the action, so every message must carry at least one byte. A ping
            // is answered with a reply sent only to its sender. Any other action goes to the game
            // unchanged, action byte included.
            if(mRoom == null){
                return;
            }

            // The first byte is the action: 0 is a ping, 1 is a ping reply.
            byte action = realTimeMessage.getMessageData()[0];

            String sender = realTimeMessage.getSenderParticipantId();

            if(action == 0 || action == 1){
                // Peer ping (we have to respond)
                if(action == 0){
                    sendReliable(sender, new byte[]{1});
                }else{
                    addPeerToConnectedList(sender);

                }

                return;
            }

            sendEncodedMessageToGame(realTimeMessage.getMessageData());
        }
    };

    /**
     * Counts this device too when it is connected to the room. Returns 0 without a room.
     */
    public int playersConnected(){
       if(mRoom != null){
           int players = 0;

           for(Participant participant:mRoom.getParticipants()){
                if(participant.isConnectedToRoom()){
                    players++;
                }
           }

           return players;
       }else{
           return 0;
       }
    }

    public int playersPingedBack(){
        return connectedPeers.size;
    }

    public void update(float delta){
        if(!establishConnection || mRoom == null) return; // Only ping while the connection is being established.

        pingTimer += delta;

        // The timer is reset to 0, not reduced by 0.5, so leftover time is dropped and pings go
        // out at most once per update call.
        if(pingTimer > 0.5f){
            pingTimer = 0;
            sendReliable(new byte[]{0});
        }

        // The timeout stops growing at 10 seconds. Both timers are reset to 0 only when a leave
        // completes in disconnect().
        if(pingTimeoutTimer < 10){
            pingTimeoutTimer += delta;
        }

        if(pingTimeoutTimer >= 10){
            establishConnection = false;
            disconnect();
            showToast("Please try again!");
        }
    }

    @Override
    public boolean isConnected() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }


    // SIGN STUFF////////////////////////////////
    public void connect(){
        // start the sign-in flow
        if(googleSignInClient != null) {
            Intent intent = googleSignInClient.getSignInIntent();
            activity.startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    public boolean unlockAchievement(String achievementId){
        // Returns true once the unlock call is issued, not when it completes. isConnected() only
        // checks for a last signed-in account.
        if(isConnected()){
            Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .unlock(achievementId);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void showAchievements() {
        if(isConnected()){
            Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });
        }else{
            connect();
            onConnectedShowAchievements = true;
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        // Accounts are compared by reference, so any new account object refreshes the clients and
        // player ID. signInOnResume makes onResume sign in silently from then on.
        if (signedInAccount != googleSignInAccount) {

            signedInAccount = googleSignInAccount;
            signInOnResume = true;

            // let the game sign in automatically from now on
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    main.enableAutoSignIn();
                }
            });

            // update the clients
            realTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);

            // get the playerId from the PlayersClient
            PlayersClient playersClient = Games.getPlayersClient(activity, googleSignInAccount);
            playersClient.getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            playerId = player.getPlayerId();
                        }
                    });
            // A showAchievements call made while signed out is replayed here, but only when the
            // account changed.
            if (onConnectedShowAchievements) {
                showAchievements();
                onConnectedShowAchievements = false;
            }
        }
    }

    public void showLeaderboard(String id){
        if(mLeaderboardsClient == null) return;

        mLeaderboardsClient.getLeaderboardIntent(id)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                showToast("Leaderboards unavailable");
            }
        });
    }

    public void submitScore(String lbId, int points){
        if(mLeaderboardsClient == null) return;

        mLeaderboardsClient.submitScore(lbId, points);
    }

    public void onPause () {
        if (main != null){
            // Every pause leaves the current room, or defers the leave while the room is still
            // being created.
            disconnect();
        }
    }

    public void onResume() {
        if(signInOnResume){
            signInSilently();
        }
    }

    class ReliableMessage{
        String recipient;
        byte[] message;
        int action;
        int tokenId;

        /**
         * message must be non-empty because action is its first byte. Entries in reliableFailed
         * carry token 0.
         */
        ReliableMessage(int tokenId, String recipient, byte... message) {
            this.message = message;
            this.tokenId = tokenId;
            this.recipient = recipient;
            this.action = message[0];
        }
    }

    // Disconnected from PlayGames.
    private void onDisconnected() {
        // With the clients null, searchForQuickGame, showLeaderboard and submitScore return early
        // until the next sign-in.
        realTimeMultiplayerClient = null;
        mLeaderboardsClient = null;
        signedInAccount = null;
    }

    /**
     * Try to sign in without displaying dialogs to the user.
     * <p>
     * If the user has already signed in previously, it will not show dialog.
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");

        googleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Removing the peer lowers the count addPeerToConnectedList compares against. A leaver is
     * reported as message 53 with its sorted index only after startGame has cleared
     * establishConnection.
     */
    void handleParticipantLeft(String playerId){
        // This also removes the player from connected player list.
        connectedPeers.removeValue(playerId, false);

        // Don't notify the game while the connection is still being established, but start it
        // when every player left has already answered the pings.
        if (establishConnection || mRoom == null) {
            if (establishConnection && mRoom != null && connectedPeers.size > 0 && connectedPeers.size == playersConnected() - 1)
                startGame();
            return;
        }

        int playerIndex = getParticipantIndex(playerId);
        sendSimpleMessageToGame(53, playerIndex); // Player left!
    }

    /**
     * Get the playerIndex of someone in this room.
     */
    private int getParticipantIndex(String playerId){
        // Indices come from participant IDs sorted as strings, so every device in the room gets
        // the same order whatever order getParticipants() returns. For IDs "p_c", "p_a", "p_b" the
        // indices are p_a=0, p_b=1, p_c=2. With no room, or an ID not in the room, the result is
        // 0, the same as the first sorted participant.
        if(mRoom == null) return 0;
        String[] participantIds = new String[mRoom.getParticipants().size()];
        for(int i = 0; i < participantIds.length; i++){
            participantIds[i] = mRoom.getParticipants().get(i).getParticipantId();
        }

        Arrays.sort(participantIds);

        for(int i = 0; i < participantIds.length; i++){
            if(participantIds[i].equals(playerId)){
                return i;
            }
        }

        return 0;
    }

}
