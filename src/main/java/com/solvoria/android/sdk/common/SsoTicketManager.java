/*
 * Saves, loads and clears the SSO ticket through a core SsoTicketManager of the same simple name,
 * built with the client id. saveTicket and loadTicket first require isOfficialInstalled; otherwise
 * they fail the callback with MelvozaOfficialNotInstalledException. They then use local storage
 * when isMelvozaInstalled is true, or the core's remote methods when it is not. fetchRemoteTicket
 * asks the server for a ticket, and RemoteTicketListener feeds it back into saveTicket. The two
 * background helpers run SaveTicketTask and RemoveTicketTask on new threads, and those tasks post
 * their callbacks to the main looper.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.exception.MelvozaOfficialNotInstalledException;

/**
 * SSO認証用チケットの保存・読み出し・削除の機能を提供します。
 *
 */
public class SsoTicketManager {
    
    static final String TAG = SsoTicketManager.class.getSimpleName();
    
    /**
     * コンテキスト
     */
    final Context context;
    
    private Solvoria solvoria;
    
    private com.solvoria.android.sdk.common.core.SsoTicketManager ticketStorage;
    
    public SsoTicketManager(Context context, Solvoria solvoria) {
        this.context = context.getApplicationContext();
        this.solvoria = solvoria;
        ticketStorage = new com.solvoria.android.sdk.common.core.SsoTicketManager(context, solvoria.getClientId());
    }
    
    /**
     * チケットを保存します。
     * <p>
     * 保存先は端末の状態により端末内またはサーバーとなります。
     * <p>
     * 保存完了後は{@link TicketCallback#onSuccess(String)}、失敗時は{@link TicketCallback#onFailure(Exception)}が呼び出されます。
     * 
     * @param ticket
     * @param callback
     */
    public void saveTicket(final String ticket, final TicketCallback callback) {
        if (!AppSignatureChecker.isOfficialInstalled(context)) {
            callback.onFailure(new MelvozaOfficialNotInstalledException());
            return;
        }
        
        // With the Melvoza app present, the ticket is stored locally and success comes back at once
        // with a null response; otherwise it is stored remotely and the callback fires
        // asynchronously.
        boolean melvozaInstalled = AppSignatureChecker.isMelvozaInstalled(context);
        if (melvozaInstalled) {
            ticketStorage.saveTicket(ticket);
            callback.onSuccess(null);
        } else {
            ticketStorage.setTicketRemotely(ticket, callback);
        }
    }

    void loadTicket(TicketCallback callback) {
        if (!AppSignatureChecker.isOfficialInstalled(context)) {
            callback.onFailure(new MelvozaOfficialNotInstalledException());
            return;
        }
        
        boolean melvozaInstalled = AppSignatureChecker.isMelvozaInstalled(context);
        if (melvozaInstalled) {
            // The local ticket is passed on as getTicket returns it, without the emptiness check
            // that hasTicket applies.
            String ticket = ticketStorage.getTicket();
            callback.onSuccess(ticket);
        } else {
            ticketStorage.getTicketRemotely(callback);
        }
    }
    
    void clearTicket() {
        ticketStorage.removeSsoTicket();
    }
    
    String getTicket() {
        return ticketStorage.getTicket();
    }

    boolean hasTicket() {
        // A null ticket and an empty ticket both count as no ticket.
        return !TextUtils.isEmpty(getTicket());
    }
    
    /**
     * アメバサーバーからチケットを取得・保存します。
     */
    void fetchRemoteTicket() {
        Solvoria.internalApi().getTicket(solvoria, new RemoteTicketListener(this));
    }

    void saveTicketInBackground(String ticket, TicketCallback callback) {
        // Each call starts its own thread, and the callback comes back on the main thread through
        // SaveTicketPostBack.
        new Thread(new SaveTicketTask(this, ticket, callback)).start();
    }

    void removeTicketInBackground(TicketCallback callback) {
        // Each call starts its own thread, and the callback gets an empty string on the main
        // thread once the cookies are cleared.
        new Thread(new RemoveTicketTask(this, callback)).start();
    }

    /**
     * SSOチケットのサーバーからの取得/保存に対するコールバックを簡素化するためのクラスです。
     *
     */
    public interface TicketCallback {
        /**
         * 成功時に呼び出されます。
         * @param response
         */
        void onSuccess(String response);

        /**
         * 失敗時に呼び出されます。
         * @param e
         */
        void onFailure(Exception e);
    }

}
