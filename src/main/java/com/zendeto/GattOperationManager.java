/*
 * Runs one device's GATT requests one at a time. enqueue adds an operation and starts it only when
 * none is in progress. The GATT callback for that request calls completeOp and then execute to
 * start the next. If an operation's execute() returns false, it is dropped at once and the next is
 * tried, recursing through consecutive failures.
 */
package com.zendeto;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

class GattOperationManager {
    private ConcurrentLinkedQueue<Operation> queue;
    private BluetoothGatt gattConnection;
    private Operation inProgressOperation;

    public GattOperationManager(BluetoothGatt gattConnection){
        this.gattConnection = gattConnection;
        queue = new ConcurrentLinkedQueue<>();
    }

    public void enqueue(Operation operation){
        Log.i("SuffBtle - GattOperationManager", "enqueue: Adding");
        queue.add(operation);

        if(inProgressOperation == null){
            Log.i("SuffBtle - GattOperationManager", "enqueue: no op in progress");
            execute();
        }
    }

    public void completeOp(){
        inProgressOperation = null;
    }

    public void execute(){
        Log.i("SuffBtle - GattOperationManager","execute: queueSize: " + queue.size());
        if(queue.size() != 0){

            Operation operation = queue.poll();
            if(operation == null){
                Log.i("SuffBtle - GattOperationManager", "execute: operation null");
                inProgressOperation = null;
                execute();
            }
            else {
                inProgressOperation = operation;
                if (!operation.execute()) {
                    inProgressOperation = null;
                    execute();
                }
            }
        }
    }
}
