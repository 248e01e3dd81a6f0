package com.dalrelor.terminaltesting;

/**
 * Text status of a terminal link: connection changes and commands sent.
 */
public interface IStatusChange {
    void OnConnectStatusChange(String status);

    void OnCommandStatusChange(String status);
}
