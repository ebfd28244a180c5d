package com.welrolix.convesationui.structure.handlers
