/*
 * Runs one HTTP exchange with the game server on its own thread. Tasks come from a fixed pool of
 * five: obtain fills a task with a request code and an optional listener widget. run opens the
 * listener and, if no server URL is known, first asks for one through request 32. It then calls
 * sendRequest, which builds the URL and body from the code and GameConfig. readResponse parses a
 * 200 reply by code in handleResponse and sends any other status to handleFailure. On every path
 * reset closes the connection, clears the task and returns it to the pool.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

final class RequestTask implements ConstantsTable, Runnable {

    /**
     * Image and sprite for the loading indicator; both stay null if the image fails to load,
     * because init swallows the IOException.
     */
    static Image loadingImage;
    static FrameRenderer loadingSprite;

    /** 当前请求类型 **/
    int requestCode;
    /** 同服务器的连接 */
    HttpConnection connection;
    /** 响应状态码 */
    int responseCode;
    /** 响应包体 */
    String responseBody;
    /** 请求发起对象 */
    Widget listener;
    /**
     * 请求任务对象池
     */
    static RequestTask[] taskPool;
    final static int POOL_SIZE = 5;
    /**
     * Index of the next free slot; obtain lowers it and reset raises it, so -1 means every task is
     * out.
     */
    static int poolIndex = POOL_SIZE - 1;

    /**
     * 初始化对象池
     */
    static void init() {
        try {
            loadingImage = Image.createImage("/loading");
            loadingSprite = new FrameRenderer(8, 8, 0, loadingImage, true);
            loadingSprite.setPosition(320 / 2, 480 / 2);
        } catch (IOException e) {

        }

        taskPool = new RequestTask[POOL_SIZE];
        for (int i = 0; i < POOL_SIZE; ++i) {
            taskPool[i] = new RequestTask();
        }
    }

    /**
     * Pool slots are used like a stack: obtain takes the slot at poolIndex and reset gives one
     * back, so at most POOL_SIZE tasks may be out at once and each obtain must be matched by
     * exactly one reset. Both run under the class lock, as request threads reset while the game
     * obtains.
     */
    static synchronized RequestTask obtain(int requestCode, Widget listener) {
        // Example: with all five slots free the index is 4, and three obtains hand out slots 4, 3
        // and 2, leaving the index at 1.
        RequestTask task = taskPool[poolIndex];
        task.requestCode = requestCode;
        task.listener = listener;

        --poolIndex;
        return task;
    }

    void reset() {
        // 释放对象资源
        this.requestCode = -1;
        try {
            // Close errors are only printed, so reset always goes on to return the slot.
            if (connection != null) connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection = null;
        responseCode = 0;
        responseBody = null;
        listener = null;

        synchronized (RequestTask.class) {
            // The tasks above poolIndex are out; this one moves to the lowest of them, the slot
            // given back, so a task still running is not handed out again.
            for (int i = poolIndex + 1; i < POOL_SIZE; i++) {
                if (taskPool[i] == this) {
                    // Example: with the index at 1, tasks in slots 2 to 4 are out. When the task
                    // in slot 4 resets, it swaps with slot 2 and the index becomes 2. The next
                    // obtain then reuses this task while slots 3 and 4 stay out.
                    taskPool[i] = taskPool[poolIndex + 1];
                    taskPool[poolIndex + 1] = this;
                }
            }
            ++poolIndex;
        }
    }

    /**
     * 向服务器发起请求，发送请求包头和包体
     */
    void sendRequest() throws IOException {
        // The body stays empty for codes that build no query, and those codes send GET or post an
        // empty body.
        String requestBody = "";
        String url;
        switch (requestCode) {
            case 32:
                StringResources resources = new StringResources();
                resources.load("/res");
                // Reads the value under key "1" from the "/res" resource, falling back to a single
                // space, and appends it to the URL.
                String resource = resources.get("1", " ");
                url = "http://router.example/api/forward?pid=" + GameConfig.productId
                        + "&app=DAF" + resource;
                break;

            case 17:
                url = GameConfig.serverUrl;
                //creating the query string
                requestBody += "id=122";
                requestBody += "&pd=" + GameConfig.productId;
                requestBody += "&obj=" + ReplyParser.formatNamedIntArray(GameConfig.requestObjects);
                StringBuffer memberIds = new StringBuffer();
                // Before login, the ids of every entry in `Member.list` are sent; after login,
                // only the members of allMembers marked selected.
                if(!GameConfig.loggedIn) {
                    for (int i=0; i<Member.list.size(); i++)
                    memberIds.append(((Member)(Member.list.elementAt(i))).id + ",");
                } else{
                    for(int i=0; i<GameConfig.allMembers.length; i++){
                    	if(GameConfig.allMembers[i].selected){
                    		memberIds.append(GameConfig.allMembers[i].id + ",");
                    	}
                    }
                }
                // Drops the trailing comma, so members 4 and 7 produce "4,7".
                memberIds.deleteCharAt(memberIds.length() - 1);
                requestBody += "&cid=" + memberIds;
                break;
        	case 29:
        		url = GameConfig.serverUrl;
        		//creating the query string
        		requestBody += "id=180";
        		requestBody += "&pd=" + GameConfig.productId;
        		requestBody += "&ver=" + GameConfig.version;
        		break;
        	case 30:
        		url = GameConfig.serverUrl;
        		//creating the query string
        		requestBody += "id=181";
        		requestBody += "&pd=" + GameConfig.productId;
        		requestBody += "&cid=" + GameConfig.actionCode;
        		requestBody += "&con=" + GameConfig.actionContent;
        	    break;
        	default:
        		url = "";
        		break;
        }

        // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
        connection = (HttpConnection) Connector.open(url, 3, true);
        // Codes 8 and 32 send GET with no body; every other code POSTs the request body as UTF-8.
        switch (requestCode) {
        	case 8:
            case 32:
                connection.setRequestMethod("GET");
                break;
            default:
            	connection.setRequestMethod("POST");
                DataOutputStream dos = connection.openDataOutputStream();
                dos.write(requestBody.getBytes("UTF-8"));
                dos.flush();
                dos.close();
                break;
        }
    }

    void readResponse() throws IOException {
        // Reading the status code is what sends the request and waits for the server's answer.
        responseCode = connection.getResponseCode();
        if (responseCode == 200) {
            GameConfig.responseMessage = connection.getResponseMessage();
            DataInputStream dis = connection.openDataInputStream();
            // The request code is passed so the body can be read according to the kind of request.
            responseBody = GameConfig.readBody(dis, requestCode);
            dis.close();
            handleResponse();
        } else {
            handleFailure();
        }
    }

    /**
     * 处理请求结果
     */
    void handleResponse() {

        // A visible listener makes this thread wait on its monitor until it is notified, so
        // parsing happens only after that.
        if (listener != null && listener.visible) waitOnListener();

        //多种解析模式
        switch (requestCode) {
            case 1:
                ReplyParser.parseResponse(responseBody, 0);
                GameConfig.applyAccountReply();
                break;

            case 2:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 3:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 4:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 5:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 6:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 7:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 8:
            	ReplyParser.parseResponse(responseBody, 0);
            	break;

            case 9:
                ReplyParser.parseResponse(responseBody, 0);
                GameConfig.refreshPlayer();
                GameConfig.refreshParty();
                GameConfig.refreshItems();
                break;

            case 10:
            case 11:
                // An empty "{}" reply is replaced by GameConfig.defaultReply(requestCode - 10,
                // requestCode), whose first argument is 0 for code 10 and 1 for code 11.
                if (responseBody.equals("{}"))
                    responseBody = GameConfig.defaultReply(requestCode - 10, requestCode);

                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 14:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 17:
                // Parsing and refreshing happen only for a non-empty reply while logged in. The
                // first successful reply before login sets loggedIn and switches state instead.
                if (!(responseBody.equals("{}")) && GameConfig.loggedIn) {
                    ReplyParser.parseResponse(responseBody, 0);
                    GameConfig.refreshPlayer();
                    GameConfig.refreshParty();
                    GameConfig.refreshItems();
                }

                if (!GameConfig.loggedIn) {
                	GameConfig.loggedIn = true;
                	GameConfig.switchState(true, 1);
                }
                break;

            case 18:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 19:
                if (!(responseBody.equals("{}")))
                    ReplyParser.parseResponse(responseBody, 0);
                break;

            case 20:
            case 31:
                ReplyParser.parseResponse(responseBody, 0);
                break;

            case 29:
            	ReplyParser.parseResponse(responseBody, 0);
        		break;
            case 30:
            	// This branch dereferences `listener.parent`, so request 30 with action code 2000
            	// needs a listener that has a parent.
            	if(2000 == GameConfig.actionCode){
            		GameConfig.showDialog(GameConfig.getText(830150, GameConfig.textTable, 33), 5, -1, null);  
           			GameConfig.switchState(true, 8);
           			GameConfig.actionLog = new StringBuffer();
					listener.parent.state = -1;
        		}
				break;
            case 32:
            	ReplyParser.parseResponse(responseBody, 0);
            	break;
            default:
            break;
        }
    }

    void handleFailure() {
        // A failed request 32 with networking on sets serverUrl to the fixed portal address. Later
        // runs then find a URL and skip the lookup.
        if (requestCode == 32 && (GameConfig.serverUrl == null
                || !GameConfig.serverUrl.equals("http://portal.example/index.shtml"))
                && GameConfig.networkEnabled) {
            GameConfig.serverUrl = "http://portal.example/index.shtml";
        }

        if (listener != null) {
            if (listener.visible) waitOnListener();

            // A failure is reported only through a listener; without one it is silent.
            listener.runAction(118, 5050);
            listener.open(-1, GameConfig.messageBoxSprites[0], GameConfig.messageBoxSprites[1]);

        }
    }

    void waitOnListener() {
        synchronized (listener) {
            try {
                // Sets variant to 1 before waiting. wait() releases the monitor until another
                // thread calls notify on the listener, and an interrupt also resumes the thread.
                listener.variant = 1;
                listener.wait();
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    }

    /**
     * 启动独立线程请求服务器
     */
    @Override
    public void run() {

        if (listener != null) {
            // The listener is opened as soon as the thread starts, before any network work.
            listener.triggerAction(119);
            listener.openNow();
        }

        if (GameConfig.networkEnabled) {

            if (GameConfig.serverUrl == null && requestCode != 32) {
                // Asks for the server URL first, then checks it again. If it is still null, the
                // task fails without sending anything.
                GameConfig.startRequest(32, null, true);
                if (GameConfig.serverUrl == null) {
                    handleFailure();
                    reset();
                    return;
                }
            }

            try {
                sendRequest();
                readResponse();
            } catch (Exception e) {
                e.printStackTrace();
                handleFailure();
            } finally {
                // The finally block returns the task to the pool whether the exchange succeeds or
                // throws.
                reset();
            }
        } else {
            // With networking disabled, the request fails at once without opening a connection.
            handleFailure();
            reset();
        }
    }
}
