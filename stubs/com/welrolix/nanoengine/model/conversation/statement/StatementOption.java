// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement;

import com.welrolix.sdkcore.model.ChatStatement;

/** An option that carries a value of its own, about the answer [statement]. */
public class StatementOption extends QuickOption {
    private final ChatStatement statement;
    private final Object value;

    public StatementOption(String text, String type, String kind, StatementResponse statement, Object value) {
        super(text, type, kind, null, statement.getArticleId());
        this.statement = statement;
        this.value = value;
    }

    public ChatStatement getStatement() {
        return statement;
    }

    public Object getValue() {
        return value;
    }
}
