@echo tool %*
